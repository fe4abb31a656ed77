package com.umeng;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int umeng_socialize_back_icon = 2131231647;
        public static final int umeng_socialize_btn_bg = 2131231648;
        public static final int umeng_socialize_copy = 2131231649;
        public static final int umeng_socialize_copyurl = 2131231650;
        public static final int umeng_socialize_delete = 2131231651;
        public static final int umeng_socialize_edit_bg = 2131231652;
        public static final int umeng_socialize_menu_default = 2131231654;
        public static final int umeng_socialize_more = 2131231655;
        public static final int umeng_socialize_share_music = 2131231656;
        public static final int umeng_socialize_share_video = 2131231657;
        public static final int umeng_socialize_share_web = 2131231658;
    }

    public static final class id {
        private id() {
        }

        public static final int progress_bar_parent = 2131296944;
        public static final int root = 2131297265;
        public static final int socialize_image_view = 2131297334;
        public static final int socialize_text_view = 2131297335;
        public static final int umeng_back = 2131297692;
        public static final int umeng_del = 2131297693;
        public static final int umeng_image_edge = 2131297694;
        public static final int umeng_share_btn = 2131297695;
        public static final int umeng_share_icon = 2131297696;
        public static final int umeng_socialize_follow = 2131297697;
        public static final int umeng_socialize_follow_check = 2131297698;
        public static final int umeng_socialize_share_bottom_area = 2131297699;
        public static final int umeng_socialize_share_edittext = 2131297700;
        public static final int umeng_socialize_share_titlebar = 2131297701;
        public static final int umeng_socialize_share_word_num = 2131297702;
        public static final int umeng_socialize_titlebar = 2131297703;
        public static final int umeng_title = 2131297704;
        public static final int umeng_web_title = 2131297705;
        public static final int webView = 2131297737;
    }

    public static final class layout {
        private layout() {
        }

        public static final int socialize_share_menu_item = 2131493293;
        public static final int umeng_socialize_oauth_dialog = 2131493303;
        public static final int umeng_socialize_share = 2131493304;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820756;
        public static final int umeng_socialize_sharetodouban = 2131821762;
        public static final int umeng_socialize_sharetolinkin = 2131821763;
        public static final int umeng_socialize_sharetorenren = 2131821764;
        public static final int umeng_socialize_sharetosina = 2131821765;
        public static final int umeng_socialize_sharetotencent = 2131821766;
        public static final int umeng_socialize_sharetotwitter = 2131821767;
    }

    public static final class style {
        private style() {
        }

        public static final int Theme_UMDefault = 2131886482;
        public static final int umeng_socialize_popup_dialog = 2131886659;

    }
}
