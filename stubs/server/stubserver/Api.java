/*
 * Stand-in for the app's HTTP API server: the answers to every endpoint of http/ApiService.kt,
 * written from the app's callers (paths, parameters, model field names). Each answer is
 * {"code":1,"msg":...,"data":...}; 1000 for a missing or unknown token where a login is needed,
 * 0 with a message for a refused request. Everything is read from and written to the Store.
 */
package stubserver;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import stubserver.StubServer.Request;
import stubserver.Store.Category;
import stubserver.Store.Course;
import stubserver.Store.Coupon;
import stubserver.Store.Group;
import stubserver.Store.Lesson;
import stubserver.Store.LessonGroup;
import stubserver.Store.Live;
import stubserver.Store.Message;
import stubserver.Store.Order;
import stubserver.Store.User;

class Api {

    /** The media file every lesson, download and live stream plays. */
    static final String MEDIA_FILE = "lesson.mp4";
    /** One-key login tokens of the number-auth stand-in: this prefix, then the phone number. */
    static final String ONE_KEY_PREFIX = "stub-token:";
    /** Auth codes of the WeChat SDK stand-in start with this. */
    static final String WECHAT_CODE_PREFIX = "wx-code-";
    /** Points worth one yuan when paying. */
    static final int POINTS_PER_YUAN = 100;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private final Store store;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    interface Route {
        Object answer(Request request);
    }

    /** A refused request: answered with this code and message. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    Api(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
        // login and codes
        route("GET /api/v1/common/code/secret", this::phoneCode);
        route("POST /api/v1/login/code", this::loginByCode);
        route("POST /api/v1/login/mobile", this::oneKeyLogin);
        route("GET /api/v1/login/wechat", this::weChatLogin);
        route("POST /api/v1/user/bind/wechat", this::weChatBindPhone);
        route("GET /api/v1/user/unbund/wechat", this::unbindWeChat);
        route("GET /api/v1/user/unbund", this::cancelAccount);
        route("GET /api/v1/user/edit/code", this::modifyPhoneCode);
        route("POST /api/v1/user/edit/code", this::modifyPhone);
        route("GET /api/v1/qr/login", this::qrLogin);
        // home and courses
        route("GET /api/v1/index/init", this::homeRecommend);
        route("GET /api/v1/cate/list", this::categoryList);
        route("GET /api/v1/banner/list", r -> banners(intParam(r, "cate")));
        route("GET /api/v1/course/recommend", this::categoryRecommend);
        route("GET /api/v1/course/list", this::courseList);
        route("GET /api/v1/course/featured", r -> page(r, filter(store.courses, c -> c.featured), c -> course(c, optionalUser(r), false)));
        route("GET /api/v1/course/info", r -> course(course(intParam(r, "id")), optionalUser(r), true));
        route("GET /api/v1/qr/course", r -> course(course(intParam(r, "id")), optionalUser(r), true));
        route("GET /api/v1/course/self/list", this::courseHours);
        route("GET /api/v1/course/clicks", this::addClicks);
        route("GET /api/v1/course/comment/list", this::commentList);
        route("POST /api/v1/course/comment", this::comment);
        route("GET /api/v1/course/activity/init", this::activities);
        route("GET /api/v1/search/course", this::search);
        route("GET /api/v1/search/hot", r -> store.hotWords);
        route("GET /api/v1/video/auth", this::videoAuth);
        // lives
        route("GET /api/v1/live/info", r -> liveCourse(live(intParam(r, "id")), optionalUser(r), true));
        route("GET /api/v1/live/list", r -> page(r, store.lives, l -> liveCourse(l, optionalUser(r), false)));
        route("GET /api/v1/live/room", this::enterLive);
        route("GET /api/v1/live/remind", this::liveRemind);
        // teachers and subscriptions
        route("GET /api/v1/user/home", this::teacherHome);
        route("GET /api/v1/user/home/list", this::teacherCourses);
        route("POST /api/v1/user/teacher", this::toBeTeacher);
        route("GET /api/v1/user/subscription", this::subscribe);
        route("GET /api/v1/user/subscription/del", this::unsubscribe);
        route("GET /api/v1/user/subscription/list", this::subscriptionList);
        route("GET /api/v1/sub/list", this::subscriptionFeed);
        route("GET /api/v1/sub/banner", r -> banners(-1));
        route("GET /api/v1/user/fans/list", this::fans);
        route("GET /api/v1/user/vip", this::vipIntro);
        route("GET /api/v1/user/vip/list", this::vipList);
        // the user's own things
        route("GET /api/v1/user/info", r -> user(user(r)));
        route("POST /api/v1/user/info/edit", this::editUser);
        route("POST /api/v1/common/upload/img", this::upload);
        route("GET /api/v1/course/favorites", this::addFavourite);
        route("GET /api/v1/course/favorites/cancel", this::cancelFavourite);
        route("GET /api/v1/user/favorites", this::favourites);
        route("GET /api/v1/user/coupons", this::userCoupons);
        route("GET /api/v1/coupons/receive", this::receiveCoupon);
        route("GET /api/v1/user/sign", this::sign);
        route("GET /api/v1/user/integral/log", this::scoreLog);
        route("GET /api/v1/user/integral/watch", this::watchScore);
        route("GET /api/v1/user/study/init", this::study);
        route("GET /api/v1/user/news.html", this::messages);
        route("GET /api/v1/user/news/read.html", this::readAllMessages);
        route("GET /api/v1/user/news/num", this::messageCount);
        route("GET /api/v1/user/help", r -> store.help);
        route("GET /api/v1/common/protocol", this::protocol);
        route("GET /api/v1/common/options", r -> map("__APPMOBILE__", store.contactPhone));
        // orders and money
        route("GET /api/v1/order/buy/init", this::orderInfo);
        route("POST /api/v1/pay/init", r -> payString(createCourseOrder(r, 1)));
        route("POST /api/v1/pay/wechat", r -> weChatOrder(createCourseOrder(r, 2)));
        route("POST /api/v1/pay/vip", r -> payString(createVipOrder(r, 1)));
        route("POST /api/v1/pay/vip/wechat", r -> weChatOrder(createVipOrder(r, 2)));
        route("GET /api/v1/order/is/buy", this::payResult);
        route("GET /api/v1/order/list", this::orderList);
        route("GET /api/v1/income/init", this::teacherIncome);
        route("GET /api/v1/income/list", this::teacherIncomeList);
        route("GET /api/v1/dist/init", this::saleIncome);
        route("GET /api/v1/dist/list", this::saleIncomeList);
        route("GET /api/v1/dist/balance", r -> store.balance(user(r).id));
        route("POST /api/v1/dist/withdraw", this::withdraw);
        route("GET /api/v1/dist/withdraw/list", this::withdrawList);
    }

    private void route(String key, Route route) {
        routes.put(key, route);
    }

    Object answer(Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Route route = routes.get(request.method + " " + request.path);
        if (route == null) {
            answer.put("code", 0);
            answer.put("msg", "接口不存在");
            return answer;
        }
        try {
            Object data = route.answer(request);
            answer.put("code", 1);
            answer.put("msg", "操作成功");
            answer.put("data", data);
        } catch (Refusal refusal) {
            answer.put("code", refusal.code);
            answer.put("msg", refusal.getMessage());
        }
        return answer;
    }

    // ---- request helpers ----

    private User user(Request request) {
        Integer id = request.token == null ? null : store.tokens.get(request.token);
        User user = id == null ? null : store.usersById.get(id);
        if (user == null) {
            throw new Refusal(1000, "登录已过期，请重新登录");
        }
        return user;
    }

    private User optionalUser(Request request) {
        Integer id = request.token == null ? null : store.tokens.get(request.token);
        return id == null ? null : store.usersById.get(id);
    }

    private static int intParam(Request request, String name) {
        Integer value = intParam(request, name, null);
        if (value == null) {
            throw new Refusal(0, "缺少参数 " + name);
        }
        return value;
    }

    private static Integer intParam(Request request, String name, Integer fallback) {
        String value = request.param(name);
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(0, "参数错误 " + name);
        }
    }

    private static String text(Request request, String name, String refusal) {
        String value = request.param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(0, refusal);
        }
        return value.trim();
    }

    /** The ListPage shape: total, per_page, current_page, last_page, data. */
    private static <T> Map<String, Object> page(Request request, List<T> items, Function<T, Object> mapper) {
        int page = Math.max(1, intParam(request, "page", 1));
        int limit = intParam(request, "limit", 20);
        if (limit < 1) {
            limit = 20;
        }
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * limit; i < Math.min(items.size(), page * limit); i++) {
            data.add(mapper.apply(items.get(i)));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("total", items.size());
        answer.put("per_page", limit);
        answer.put("current_page", page);
        answer.put("last_page", Math.max(1, (items.size() + limit - 1) / limit));
        answer.put("data", data);
        return answer;
    }

    private static <T> List<T> filter(List<T> items, Predicate<T> keep) {
        List<T> kept = new ArrayList<>();
        for (T item : items) {
            if (keep.test(item)) {
                kept.add(item);
            }
        }
        return kept;
    }

    private static <T> List<T> newestFirst(List<T> items, Function<T, Long> time) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing(time).reversed());
        return sorted;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private String file(String name) {
        return name == null || name.isEmpty() ? "" : baseUrl + "files/" + name;
    }

    private static String time(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).format(TIME);
    }

    private static String today() {
        return LocalDate.now().format(DAY);
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private String login(User user) {
        String token = newToken();
        store.tokens.put(token, user.id);
        return token;
    }

    private Course course(int id) {
        Course course = store.course(id);
        if (course == null) {
            throw new Refusal(0, "课程不存在");
        }
        return course;
    }

    private Live live(int id) {
        Live live = store.live(id);
        if (live == null) {
            throw new Refusal(0, "直播不存在");
        }
        return live;
    }

    private User teacher(int id) {
        User teacher = store.usersById.get(id);
        if (teacher == null || teacher.auth != 1) {
            throw new Refusal(0, "讲师不存在");
        }
        return teacher;
    }

    private User asTeacher(Request request) {
        User user = user(request);
        if (user.auth != 1) {
            throw new Refusal(0, "您还不是讲师");
        }
        return user;
    }

    // ---- JSON shapes of the app's models ----

    private String avatar(User user) {
        Store.Upload upload = store.uploads.get(user.imageId);
        return upload != null ? file(upload.name) : file(user.avatar);
    }

    /** model/User.kt */
    private Map<String, Object> user(User user) {
        List<String> names = new ArrayList<>();
        for (Category category : teacherCategories(user.id)) {
            names.add(category.name);
        }
        return map("id", user.id, "nickname", user.nickname, "z_nickname", user.nickname, "url", avatar(user),
                "mobile", user.mobile, "pid", user.inviter, "integral", user.integral, "x_coin", 0.0,
                "auth", user.auth, "cate", String.join("、", names), "is_vip", user.vipMoney > 0 ? 1 : 0,
                "end_time", 0L, "lack", 0, "is_wechat", user.wechatOpenid != null ? 1 : 0, "ry_token", "ry-" + user.id);
    }

    /** An open group as the course page lists it (model/User.kt: lack, end_time). */
    private Map<String, Object> group(Group group) {
        return map("id", group.id, "nickname", group.leader, "z_nickname", group.leader, "url", file(group.leaderUrl),
                "mobile", "", "pid", 0, "integral", 0.0, "x_coin", 0.0, "auth", 0, "cate", "", "is_vip", 0,
                "end_time", group.endTime, "lack", group.lack, "is_wechat", 0, "ry_token", "");
    }

    private List<Course> coursesIn(int categoryId) {
        return filter(store.courses, c -> c.category == categoryId
                || (store.category(c.category) != null && store.category(c.category).parent == categoryId));
    }

    private List<Category> teacherCategories(int teacherId) {
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for (Course course : store.courses) {
            if (course.teacher == teacherId) {
                ids.add(course.category);
            }
        }
        List<Category> categories = new ArrayList<>();
        for (Integer id : ids) {
            categories.add(store.category(id));
        }
        return categories;
    }

    /** model/CourseCategory.kt */
    private Map<String, Object> category(Category category, List<Course> items) {
        List<Object> courses = new ArrayList<>();
        for (Course course : items) {
            courses.add(course(course, null, false));
        }
        return map("id", category.id, "category_id", category.parent, "data_id", category.id, "type", 0,
                "name", category.name, "url", file(category.image != null ? category.image : "cover.png"), "item", courses);
    }

    private Double activityPrice(Course course) {
        return course.activity != null && course.activity.endTime > Store.now() ? course.activity.price : null;
    }

    private boolean playable(Course course, User user) {
        return course.price <= 0 || (user != null && store.bought(user.id, course.id));
    }

    private int lessonCount(Course course) {
        int count = 0;
        for (LessonGroup group : course.groups) {
            count += group.items.size();
        }
        return count;
    }

    private double averageScore(int courseId) {
        double sum = 0;
        int count = 0;
        for (Store.Comment comment : store.comments) {
            if (comment.course == courseId) {
                sum += comment.score;
                count++;
            }
        }
        return count == 0 ? 5.0 : Math.round(sum / count * 10) / 10.0;
    }

    private List<Coupon> couponsFor(Course course) {
        return filter(store.coupons, c -> (c.course == 0 || c.course == course.id) && c.endTime > Store.now());
    }

    private Live liveOf(Course course) {
        for (Live live : store.lives) {
            if (live.course == course.id && live.endTime > Store.now()) {
                return live;
            }
        }
        return null;
    }

    /** model/Course.kt; a detail adds coupons, groups, similar courses and the live. */
    private Map<String, Object> course(Course course, User user, boolean detail) {
        User teacher = store.usersById.get(course.teacher);
        Double activityPrice = activityPrice(course);
        List<Object> coupons = new ArrayList<>();
        List<Object> groups = new ArrayList<>();
        List<Object> like = new ArrayList<>();
        List<Coupon> courseCoupons = detail ? couponsFor(course) : new ArrayList<>();
        if (detail) {
            for (Coupon coupon : courseCoupons) {
                coupons.add(coupon(coupon, user));
            }
            for (Group group : store.groups) {
                if (group.courseId == course.id && group.lack > 0 && group.endTime > Store.now()) {
                    groups.add(group(group));
                }
            }
            for (Course other : store.courses) {
                if (other.category == course.category && other.id != course.id && like.size() < 4) {
                    like.add(course(other, user, false));
                }
            }
        }
        Live live = detail ? liveOf(course) : null;
        boolean free = course.price <= 0;
        return map("id", course.id, "name", course.name, "is_recommend", course.recommend ? 1 : 0,
                "url", file("cover.png"), "nickname", teacher.nickname, "clicks", course.clicks,
                "is_free", free ? 1 : 0, "price", course.price, "type", course.type,
                "dist", course.distMoney > 0 ? 1 : 0, "dist_money", course.distMoney > 0 ? course.distMoney : null,
                "activity_type", activityPrice != null ? course.activity.type : -1,
                "activity_end_time", activityPrice != null ? course.activity.endTime : 0L,
                "dist_num", course.activity != null ? course.activity.size : 0, "dist_user", groups,
                "live_online", 0, "real_price", activityPrice != null ? activityPrice : course.price, "create_time", time(course.createTime),
                "u_id", teacher.id, "mech_name", teacher.nickname, "mech_img", avatar(teacher), "mech_desc", teacher.desc,
                "count", lessonCount(course), "desc", course.desc != null ? course.desc : "<p>" + course.name + "：" + course.subtitle + "</p>",
                "teacher_url", avatar(teacher), "teacher_id", teacher.id, "category", course.category,
                "integral", Math.floor(activityPrice != null ? activityPrice : course.price),
                "buy_type", user != null && store.bought(user.id, course.id) ? 1 : 0, "subtitle", course.subtitle,
                "item_count", lessonCount(course), "score", averageScore(course.id),
                "favorites", user != null && store.favourites.containsKey(user.id) && store.favourites.get(user.id).contains(course.id) ? 1 : 0,
                "subscription", user != null && store.subscribed(user.id, teacher.id) ? 1 : 0,
                "coupons_receive", !courseCoupons.isEmpty() && user != null // the detail page offers the first coupon
                        && store.userCoupon(user.id, courseCoupons.get(0).id) != null ? 1 : 0,
                "down_file", course.file == null ? null : map("name", course.file, "desc", course.name, "url", file(MEDIA_FILE)),
                "coupons", coupons, "like", like, "live_info", live == null ? null : live(live, user, false),
                "item_free", course.freeLessons > 0 ? 1 : 0,
                "share", map("url", baseUrl + "share/course", "token", user == null ? "" : "u" + user.id),
                "c_id", course.id, "is_live", 0, "is_password", 0);
    }

    private static int liveState(Live live) {
        long now = Store.now();
        return now < live.startTime ? 0 : now < live.endTime ? 1 : 2;
    }

    /** A live in the Course shape (live/info, live/list): id is the live's, c_id its course's. */
    private Map<String, Object> liveCourse(Live live, User user, boolean detail) {
        Map<String, Object> course = course(course(live.course), user, detail);
        Course linked = course(live.course);
        course.put("id", live.id);
        course.put("name", live.name);
        course.put("subtitle", linked.name);
        course.put("desc", "<p>" + live.notes + "</p>");
        course.put("clicks", live.clicks);
        course.put("c_id", live.course);
        course.put("is_live", 1);
        course.put("live_online", 1);
        course.put("start_time", live.startTime);
        course.put("end_time", live.endTime);
        course.put("is_start", liveState(live));
        course.put("is_remind", user != null && store.liveReminders.containsKey(user.id)
                && store.liveReminders.get(user.id).contains(live.id) ? 1 : 0);
        course.put("is_password", live.password != null ? 1 : 0);
        course.put("live_info", live(live, user, false));
        return course;
    }

    /** model/Live.kt; the stream URLs only for the live room. */
    private Map<String, Object> live(Live live, User user, boolean withUrls) {
        User teacher = store.usersById.get(live.teacher);
        String stream = withUrls ? file(MEDIA_FILE) : "";
        return map("id", live.id, "creater_id", teacher.id, "is_start", liveState(live), "name", live.name,
                "notes", live.notes, "live_url", map("m", stream, "f", stream, "l", stream),
                "teacher_id", teacher.id, "nickname", teacher.nickname, "teacher_url", avatar(teacher),
                "buy_type", playable(course(live.course), user) ? 1 : 0,
                "subscription", user != null && store.subscribed(user.id, teacher.id) ? 1 : 0);
    }

    /** model/Coupon.kt; type 0 one course, 1 every course. */
    private Map<String, Object> coupon(Coupon coupon, User user) {
        Course course = store.course(coupon.course);
        return map("id", coupon.id, "no", user == null ? "" : "C" + user.id + "-" + coupon.id,
                "expiration_time", coupon.endTime, "start_time", coupon.startTime, "type", course == null ? 1 : 0,
                "coupons", coupon.name, "name", coupon.name, "money", coupon.money,
                "course", course == null ? "全部课程" : course.name, "course_id", course == null ? null : course.id,
                "end_time", coupon.endTime, "integral", coupon.integral, "user_integral", user == null ? null : user.integral);
    }

    /** model/Order.kt */
    private Map<String, Object> order(Order order) {
        Course course = store.course(order.courseId);
        User teacher = store.usersById.get(course != null ? course.teacher : order.teacherId);
        String name = course != null ? course.name : teacher.nickname + "的会员";
        return map("id", order.id, "order_no", order.orderNo, "name", name, "nickname", teacher.nickname,
                "money", String.valueOf(order.money), "url", file("cover.png"), "real_total_money", String.valueOf(order.payMoney),
                "c_id", order.courseId, "create_time", time(order.time), "discount", String.valueOf(order.discount),
                "type", course != null && course.type == 1 ? 1 : 0, "live_online", 0);
    }

    private List<Object> banners(int cate) {
        List<Object> banners = new ArrayList<>();
        for (Store.Banner banner : store.banners) {
            if (banner.cate == cate) {
                banners.add(map("id", banner.course, "url", file(banner.image)));
            }
        }
        return banners;
    }

    // ---- login and SMS codes ----

    private String issueCode(String phone) {
        Store.IssuedCode issued = new Store.IssuedCode();
        issued.phone = phone;
        issued.code = String.format("%06d", random.nextInt(1000000));
        issued.time = Store.now();
        store.outbox.add(issued);
        System.out.println("[stub-server] SMS code " + issued.code + " for " + (phone == null ? "the encrypted request" : phone));
        return issued.code;
    }

    /** Takes an issued, unused code for this phone (or issued for a request that named no phone). */
    private void takeCode(String phone, String code) {
        for (Store.IssuedCode issued : store.outbox) {
            if (!issued.used && issued.code.equals(code) && (issued.phone == null || issued.phone.equals(phone))) {
                issued.used = true;
                return;
            }
        }
        throw new Refusal(0, "验证码错误或已失效");
    }

    private static String mobile(Request request, String name) {
        String mobile = text(request, name, "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw new Refusal(0, "手机号格式不正确");
        }
        return mobile;
    }

    private User userForMobile(String mobile) {
        User user = store.userByMobile(mobile);
        if (user == null) {
            user = new User();
            user.mobile = mobile;
            user.nickname = "用户" + mobile.substring(mobile.length() - 4);
            store.addUser(user);
            store.addMessage(user.id, 0, "欢迎加入，开始你的学习之旅吧", null, null, 0, null);
        }
        return user;
    }

    /** The request carries {mobile, type} RSA-encrypted; without the private key the phone stays unknown. */
    private Object phoneCode(Request request) {
        text(request, "secret", "参数错误");
        issueCode(null);
        return null;
    }

    private Object loginByCode(Request request) {
        String mobile = mobile(request, "mobile");
        takeCode(mobile, text(request, "captcha", "请输入验证码"));
        return login(userForMobile(mobile));
    }

    private Object oneKeyLogin(Request request) {
        String token = text(request, "code", "一键登录失败");
        if (!token.startsWith(ONE_KEY_PREFIX) || !token.substring(ONE_KEY_PREFIX.length()).matches("1\\d{10}")) {
            throw new Refusal(0, "一键登录失败，请使用验证码登录");
        }
        return login(userForMobile(token.substring(ONE_KEY_PREFIX.length())));
    }

    /**
     * A known WeChat identity logs in (is_wechat 1); with a session token it is bound to that
     * user; an unknown one gets a bind token (is_wechat 0) for user/bind/wechat.
     */
    private Object weChatLogin(Request request) {
        String code = text(request, "code", "微信授权失败");
        if (!code.startsWith(WECHAT_CODE_PREFIX)) {
            throw new Refusal(0, "微信授权失败");
        }
        String openid = store.wechatCodes.get(code);
        if (openid == null) {
            openid = "wx-openid-" + Long.toHexString(random.nextLong());
            store.wechatCodes.put(code, openid);
        }
        Integer boundId = store.wechatUsers.get(openid);
        User current = optionalUser(request);
        if (current != null) {
            if (boundId != null && boundId != current.id) {
                throw new Refusal(0, "该微信已绑定其他账号");
            }
            bindWeChat(current, openid);
            return map("is_wechat", 1, "token", request.token);
        }
        if (boundId != null && store.usersById.containsKey(boundId)) {
            return map("is_wechat", 1, "token", login(store.usersById.get(boundId)));
        }
        String bindToken = "wx-" + newToken();
        store.pendingWechat.put(bindToken, openid);
        return map("is_wechat", 0, "token", bindToken);
    }

    private void bindWeChat(User user, String openid) {
        if (user.wechatOpenid != null) {
            store.wechatUsers.remove(user.wechatOpenid);
        }
        user.wechatOpenid = openid;
        store.wechatUsers.put(openid, user.id);
    }

    private Object weChatBindPhone(Request request) {
        String openid = store.pendingWechat.get(text(request, "token", "微信授权已失效，请重新登录"));
        if (openid == null) {
            throw new Refusal(0, "微信授权已失效，请重新登录");
        }
        String mobile = mobile(request, "mobile");
        takeCode(mobile, text(request, "code", "请输入验证码"));
        User user = userForMobile(mobile);
        bindWeChat(user, openid);
        store.pendingWechat.remove(request.param("token"));
        return login(user);
    }

    private Object unbindWeChat(Request request) {
        User user = user(request);
        if (user.wechatOpenid == null) {
            throw new Refusal(0, "尚未绑定微信");
        }
        store.wechatUsers.remove(user.wechatOpenid);
        user.wechatOpenid = null;
        return null;
    }

    private Object cancelAccount(Request request) {
        User user = user(request);
        if (user.auth == 1) {
            throw new Refusal(0, "讲师账号请联系客服注销");
        }
        store.usersById.remove(user.id);
        store.tokens.values().removeIf(id -> id == user.id);
        if (user.wechatOpenid != null) {
            store.wechatUsers.remove(user.wechatOpenid);
        }
        return null;
    }

    /** Without mobile: a code to the current phone; with mobile: a code to the new one. */
    private Object modifyPhoneCode(Request request) {
        User user = user(request);
        String mobile = request.param("mobile") == null ? user.mobile : mobile(request, "mobile");
        User owner = store.userByMobile(mobile);
        if (owner != null && owner.id != user.id) {
            throw new Refusal(0, "该手机号已被注册");
        }
        issueCode(mobile);
        return null;
    }

    /**
     * Step 1 (code only) verifies the current phone and answers a token for step 2, which is also
     * a session token; step 2 (code, mobile, that token) changes the phone and answers a new token.
     */
    private Object modifyPhone(Request request) {
        User user = user(request);
        String code = text(request, "code", "请输入验证码");
        if (request.param("mobile") == null) {
            takeCode(user.mobile, code);
            String token = login(user);
            store.phoneChangeTokens.put(token, user.id);
            return token;
        }
        Integer verified = request.param("token") == null ? null : store.phoneChangeTokens.get(request.param("token"));
        if (verified == null || verified != user.id) {
            throw new Refusal(0, "请先验证原手机号");
        }
        String mobile = mobile(request, "mobile");
        User owner = store.userByMobile(mobile);
        if (owner != null && owner.id != user.id) {
            throw new Refusal(0, "该手机号已被注册");
        }
        takeCode(mobile, code);
        user.mobile = mobile;
        store.phoneChangeTokens.remove(request.param("token"));
        return login(user);
    }

    String newQrLoginUrl() {
        String session = newToken();
        store.qrLogins.put(session, 0);
        return baseUrl + "api/v1/qr/login?key=login&sid=" + session;
    }

    private Object qrLogin(Request request) {
        User user = user(request);
        Integer state = request.param("sid") == null ? null : store.qrLogins.get(request.param("sid"));
        if (state == null) {
            throw new Refusal(0, "二维码已失效");
        }
        if (state != 0) {
            throw new Refusal(0, "二维码已使用");
        }
        store.qrLogins.put(request.param("sid"), user.id);
        return null;
    }

    // ---- home and courses ----

    private Object homeRecommend(Request request) {
        List<Object> categories = new ArrayList<>();
        List<Object> sections = new ArrayList<>();
        for (Category category : store.categories) {
            if (category.parent == 0) {
                categories.add(category(category, Collections.<Course>emptyList()));
                if (category.onHome) {
                    List<Course> items = coursesIn(category.id);
                    sections.add(category(category, items.subList(0, Math.min(4, items.size()))));
                }
            }
        }
        List<Course> hot = new ArrayList<>(store.courses);
        hot.sort(Comparator.comparing((Course c) -> c.clicks).reversed());
        List<Object> hotCourses = new ArrayList<>();
        for (Course course : hot.subList(0, Math.min(10, hot.size()))) {
            hotCourses.add(course(course, null, false));
        }
        List<Object> featured = new ArrayList<>();
        for (Course course : filter(store.courses, c -> c.featured)) {
            featured.add(course(course, null, false));
        }
        return map("category", categories, "banner", banners(0), "hot_img", file(store.hotImage),
                "hot", hotCourses, "featured", featured, "is_index", sections);
    }

    private Object categoryList(Request request) {
        int parent = intParam(request, "pid", 0);
        List<Object> answer = new ArrayList<>();
        for (Category category : store.categories) {
            if (category.parent == parent) {
                answer.add(category(category, Collections.<Course>emptyList()));
            }
        }
        return answer;
    }

    /** One section per sub-category of cate, each with its first courses. */
    private Object categoryRecommend(Request request) {
        Category parent = store.category(intParam(request, "cate"));
        if (parent == null) {
            throw new Refusal(0, "分类不存在");
        }
        List<Category> sections = parent.children.isEmpty() ? Collections.singletonList(parent) : parent.children;
        List<Object> answer = new ArrayList<>();
        for (Category category : sections) {
            List<Course> items = coursesIn(category.id);
            answer.add(category(category, items.subList(0, Math.min(4, items.size()))));
        }
        return answer;
    }

    private Object courseList(Request request) {
        List<Course> courses = store.courses;
        if ("free".equals(request.param("type"))) {
            courses = filter(courses, c -> c.price <= 0);
        }
        Integer cate = intParam(request, "cate", null);
        if (cate != null && cate != 0) {
            courses = filter(courses, coursesIn(cate)::contains);
        }
        User user = optionalUser(request);
        return page(request, courses, c -> course(c, user, false));
    }

    /** model/CourseHourCategory.kt with CourseHour items; media URLs only where playable. */
    private Object courseHours(Request request) {
        // The detail screen asks for lessons and comments with a live's id too: no course, no lessons.
        Course course = store.course(intParam(request, "course"));
        if (course == null) {
            return new ArrayList<>();
        }
        User user = optionalUser(request);
        User teacher = store.usersById.get(course.teacher);
        boolean playable = playable(course, user);
        List<Object> answer = new ArrayList<>();
        for (LessonGroup group : course.groups) {
            List<Object> items = new ArrayList<>();
            for (Lesson lesson : group.items) {
                boolean open = playable || lesson.free;
                items.add(map("id", lesson.id, "course_id", course.id, "name", lesson.name, "desc", lesson.name,
                        "clicks", lesson.clicks, "is_free", lesson.free ? 1 : 0, "media_id", lesson.id, "thumb_id", 0,
                        "type", lesson.type, "play_img", file("cover.png"), "play_code", open ? "vid-" + lesson.id : "",
                        "play_url", open ? baseUrl + "vod/vid-" + lesson.id : "", "time_length", (double) lesson.seconds,
                        "nickname", teacher.nickname));
            }
            answer.add(map("id", group.id, "name", group.name, "desc", group.desc, "items_count", items.size(), "items", items));
        }
        return answer;
    }

    private Object addClicks(Request request) {
        course(intParam(request, "id")).clicks++;
        return null;
    }

    private Object commentList(Request request) {
        int courseId = intParam(request, "course");
        List<Store.Comment> comments = newestFirst(filter(store.comments, c -> c.course == courseId), c -> c.time);
        return page(request, comments, c -> map("id", c.id, "comment", c.comment, "type", 0, "score", (double) c.score,
                "nickname", c.nickname, "url", c.userId != 0 && store.usersById.containsKey(c.userId)
                        ? avatar(store.usersById.get(c.userId)) : file(c.url), "create_time", time(c.time)));
    }

    private Object comment(Request request) {
        User user = user(request);
        Course course = course(intParam(request, "course_id"));
        int score = intParam(request, "score");
        if (score < 1 || score > 5) {
            throw new Refusal(0, "请选择评分");
        }
        String text = text(request, "comment", "请输入评论内容");
        if (!playable(course, user)) {
            throw new Refusal(0, "购买课程后才能评价");
        }
        Store.Comment comment = new Store.Comment();
        comment.id = store.nextId++;
        comment.course = course.id;
        comment.userId = user.id;
        comment.nickname = user.nickname;
        comment.score = score;
        comment.comment = text;
        comment.time = Store.now();
        store.comments.add(comment);
        store.addMessage(course.teacher, 1, user.nickname + "评价了《" + course.name + "》", course.id, user, score, text);
        return null;
    }

    /** Limited-time offers and group offers (model/Activities.kt is not in the tree: these two lists). */
    /** model/Activities.kt: the courses on offer, flash sales first, and the leaders of the open groups. */
    private Object activities(Request request) {
        List<Object> limit = new ArrayList<>();
        List<Object> group = new ArrayList<>();
        for (Course course : store.courses) {
            if (activityPrice(course) != null) {
                (course.activity.type == 0 ? limit : group).add(course(course, null, false));
            }
        }
        limit.addAll(group);
        List<Object> users = new ArrayList<>();
        for (Group open : store.groups) {
            if (open.lack > 0 && open.endTime > Store.now()) {
                users.add(group(open));
            }
        }
        return map("course", limit, "users", users);
    }

    private Object search(Request request) {
        String keyword = request.param("keyword") == null ? "" : request.param("keyword").trim().toLowerCase();
        List<Course> found = keyword.isEmpty() ? Collections.<Course>emptyList()
                : filter(store.courses, c -> c.name.toLowerCase().contains(keyword));
        return page(request, found, c -> course(c, null, false));
    }

    /** model/VideoAuth.kt: short-lived credentials for the media downloader. */
    private Object videoAuth(Request request) {
        return map("SecurityToken", newToken(), "AccessKeyId", "STS." + newToken().substring(0, 16),
                "AccessKeySecret", newToken(), "Expiration", Store.now() + 3600);
    }

    // ---- lives ----

    private Object enterLive(Request request) {
        User user = user(request);
        Live live = live(intParam(request, "id"));
        if (live.password != null && !live.password.equals(request.param("password"))) {
            throw new Refusal(0, "直播间密码错误");
        }
        live.clicks++;
        return live(live, user, true);
    }

    private Object liveRemind(Request request) {
        User user = user(request);
        Live live = live(intParam(request, "live"));
        int state = liveState(live);
        if (state != 0) {
            throw new Refusal(0, state == 1 ? "直播已开始" : "直播已结束");
        }
        store.liveReminders.computeIfAbsent(user.id, id -> new LinkedHashSet<>()).add(live.id);
        return null;
    }

    // ---- teachers and subscriptions ----

    /** model/Teacher.kt; each visit counts. */
    private Object teacherHome(Request request) {
        User teacher = teacher(intParam(request, "id"));
        User user = optionalUser(request);
        teacher.traffic++;
        int subscribers = 0;
        for (Store.Subscription subscription : store.subscriptions) {
            if (subscription.teacherId == teacher.id) {
                subscribers++;
            }
        }
        List<Object> categories = new ArrayList<>();
        for (Category category : teacherCategories(teacher.id)) {
            categories.add(category(category, Collections.<Course>emptyList()));
        }
        return map("img_url", file(teacher.cover), "nickname", teacher.nickname, "user_img", avatar(teacher),
                "traffic", teacher.traffic, "sub_count", subscribers, "desc", teacher.desc,
                "is_sub", user != null && store.subscribed(user.id, teacher.id) ? 1 : 0,
                "is_vip", teacher.vipMoney > 0 ? 1 : 0,
                "is_buy_vip", user != null && store.vip(user.id, teacher.id) != null ? 1 : 0, "category", categories);
    }

    private Object teacherCourses(Request request) {
        int teacherId = teacher(intParam(request, "user_id")).id;
        int cate = intParam(request, "cate", 0);
        List<Course> courses = filter(cate == 0 ? store.courses : coursesIn(cate), c -> c.teacher == teacherId);
        return page(request, courses, c -> course(c, null, false));
    }

    /** The stand-in has no review: a complete application makes the user a teacher at once. */
    private Object toBeTeacher(Request request) {
        User user = user(request);
        if (user.auth == 1) {
            throw new Refusal(0, "您已经是讲师");
        }
        String mobile = mobile(request, "mobile");
        String code = text(request, "code", "请输入验证码");
        Store.TeacherApplication application = new Store.TeacherApplication();
        application.realName = text(request, "real_name", "请输入真实姓名");
        application.card = text(request, "card", "请输入身份证号");
        takeCode(mobile, code);
        application.userId = user.id;
        application.mobile = mobile;
        application.time = Store.now();
        store.teacherApplications.add(application);
        user.auth = 1;
        store.addMessage(user.id, 0, "您的讲师申请已通过", null, null, 0, null);
        return null;
    }

    private Object subscribe(Request request) {
        User user = user(request);
        User teacher = teacher(intParam(request, "teacher"));
        if (teacher.id == user.id) {
            throw new Refusal(0, "不能订阅自己");
        }
        if (store.subscribed(user.id, teacher.id)) {
            throw new Refusal(0, "已经订阅过了");
        }
        Store.Subscription subscription = new Store.Subscription();
        subscription.userId = user.id;
        subscription.teacherId = teacher.id;
        subscription.time = Store.now();
        store.subscriptions.add(subscription);
        store.addMessage(teacher.id, 2, user.nickname + "订阅了你", user.id, user, 0, null);
        return null;
    }

    private Object unsubscribe(Request request) {
        User user = user(request);
        int teacherId = intParam(request, "id");
        if (!store.subscriptions.removeIf(s -> s.userId == user.id && s.teacherId == teacherId)) {
            throw new Refusal(0, "尚未订阅");
        }
        return null;
    }

    private Object subscriptionList(Request request) {
        User user = user(request);
        List<Object> teachers = new ArrayList<>();
        for (Store.Subscription subscription : newestFirst(store.subscriptions, s -> s.time)) {
            User teacher = store.usersById.get(subscription.teacherId);
            if (subscription.userId == user.id && teacher != null) {
                teachers.add(user(teacher));
            }
        }
        return teachers;
    }

    /** The courses of the subscribed teachers, newest first. */
    private Object subscriptionFeed(Request request) {
        User user = user(request);
        List<Course> courses = newestFirst(filter(store.courses, c -> store.subscribed(user.id, c.teacher)), c -> c.createTime);
        return page(request, courses, c -> course(c, user, false));
    }

    private Object fans(Request request) {
        User teacher = asTeacher(request);
        List<Store.Subscription> fans = newestFirst(filter(store.subscriptions, s -> s.teacherId == teacher.id), s -> s.time);
        return page(request, fans, s -> {
            User fan = store.usersById.get(s.userId);
            return map("nickname", fan == null ? "已注销用户" : fan.nickname, "img_id", fan == null ? null : fan.imageId,
                    "create_time", time(s.time), "is_new", Store.now() - s.time < 7 * 86400 ? 1 : 0,
                    "url", fan == null ? file("avatar.png") : avatar(fan));
        });
    }

    private Object vipIntro(Request request) {
        User teacher = teacher(intParam(request, "teacher_id"));
        if (teacher.vipMoney <= 0) {
            throw new Refusal(0, "该讲师未开通会员");
        }
        return map("content", teacher.vipContent, "money", teacher.vipMoney);
    }

    private Object vipList(Request request) {
        User teacher = asTeacher(request);
        List<Store.VipMember> members = newestFirst(filter(store.vipMembers, v -> v.teacherId == teacher.id), v -> v.time);
        return page(request, members, v -> {
            User member = store.usersById.get(v.userId);
            return map("nickname", member == null ? "已注销用户" : member.nickname, "img_id", member == null ? null : member.imageId,
                    "expiration_time", time(v.expiration), "is_new", Store.now() - v.time < 7 * 86400 ? 1 : 0,
                    "url", member == null ? file("avatar.png") : avatar(member));
        });
    }

    // ---- the user's own things ----

    /** Answers the session token, which the app stores again. */
    private Object editUser(Request request) {
        User user = user(request);
        Integer imageId = intParam(request, "img_id", null);
        if (imageId != null) {
            if (!store.uploads.containsKey(imageId)) {
                throw new Refusal(0, "图片不存在");
            }
            user.imageId = imageId;
        }
        String nickname = request.param("nickname");
        if (nickname != null && !nickname.trim().isEmpty()) {
            if (nickname.trim().length() > 20) {
                throw new Refusal(0, "昵称不能超过20个字");
            }
            user.nickname = nickname.trim();
        }
        return request.token;
    }

    private Object upload(Request request) {
        user(request);
        StubServer.Part part = request.parts.isEmpty() ? null : request.parts.values().iterator().next();
        if (part == null || part.bytes.length == 0) {
            throw new Refusal(0, "请选择图片");
        }
        Store.Upload upload = new Store.Upload();
        upload.id = store.nextId++;
        String extension = part.fileName.contains(".") ? part.fileName.substring(part.fileName.lastIndexOf('.')) : ".png";
        upload.name = "upload-" + upload.id + (extension.matches("\\.[A-Za-z0-9]{1,5}") ? extension : ".png");
        upload.contentType = part.contentType != null && part.contentType.startsWith("image/") ? part.contentType : "image/png";
        upload.bytes = part.bytes;
        store.uploads.put(upload.id, upload);
        return map("id", upload.id, "url", file(upload.name));
    }

    private Object addFavourite(Request request) {
        User user = user(request);
        Course course = course(intParam(request, "course"));
        if (!store.favourites.computeIfAbsent(user.id, id -> new LinkedHashSet<>()).add(course.id)) {
            throw new Refusal(0, "已经收藏过了");
        }
        return null;
    }

    private Object cancelFavourite(Request request) {
        User user = user(request);
        int courseId = intParam(request, "course_id");
        if (!store.favourites.containsKey(user.id) || !store.favourites.get(user.id).remove(courseId)) {
            throw new Refusal(0, "尚未收藏");
        }
        return null;
    }

    private Object favourites(Request request) {
        User user = user(request);
        List<Course> courses = new ArrayList<>();
        if (store.favourites.containsKey(user.id)) {
            for (Integer id : store.favourites.get(user.id)) {
                courses.add(0, store.course(id));
            }
        }
        return page(request, courses, c -> course(c, user, false));
    }

    /** The received coupons not yet used. */
    private Object userCoupons(Request request) {
        User user = user(request);
        List<Object> coupons = new ArrayList<>();
        for (Store.UserCoupon userCoupon : store.userCoupons) {
            if (userCoupon.userId == user.id && !userCoupon.used) {
                coupons.add(coupon(store.coupon(userCoupon.couponId), user));
            }
        }
        return coupons;
    }

    private Object receiveCoupon(Request request) {
        User user = user(request);
        Coupon coupon = store.coupon(intParam(request, "id"));
        if (coupon == null || coupon.endTime < Store.now()) {
            throw new Refusal(0, "优惠券不存在或已过期");
        }
        if (store.userCoupon(user.id, coupon.id) != null) {
            throw new Refusal(0, "已经领取过该优惠券");
        }
        if (user.integral < coupon.integral) {
            throw new Refusal(0, "积分不足");
        }
        if (coupon.integral > 0) {
            store.addScore(user, -coupon.integral, "兑换优惠券：" + coupon.name);
        }
        Store.UserCoupon userCoupon = new Store.UserCoupon();
        userCoupon.userId = user.id;
        userCoupon.couponId = coupon.id;
        userCoupon.time = Store.now();
        store.userCoupons.add(userCoupon);
        return null;
    }

    /** model/Sign.kt: type 1 signed now, 0 already signed today. 5 points a day, 10 from the 7th day on. */
    private Object sign(Request request) {
        User user = user(request);
        Store.SignIn last = null;
        for (Store.SignIn signIn : store.signIns) {
            if (signIn.userId == user.id) {
                last = signIn;
            }
        }
        int type = 0;
        if (last == null || !last.date.equals(today())) {
            String yesterday = LocalDate.now().minusDays(1).format(DAY);
            Store.SignIn signIn = new Store.SignIn();
            signIn.id = store.nextId++;
            signIn.userId = user.id;
            signIn.date = today();
            signIn.days = last != null && last.date.equals(yesterday) ? last.days + 1 : 1;
            signIn.integral = signIn.days >= 7 ? 10 : 5;
            signIn.time = Store.now();
            store.signIns.add(signIn);
            store.addScore(user, signIn.integral, "每日签到");
            last = signIn;
            type = 1;
        }
        return map("user_id", user.id, "continue_sign_month", last.days, "integral", last.integral,
                "date_time", Integer.parseInt(last.date.replace("-", "")), "create_time", time(last.time),
                "update_time", time(last.time), "id", last.id, "type", type);
    }

    private Object scoreLog(Request request) {
        User user = user(request);
        List<Store.ScoreEntry> entries = filter(store.scoreLog, e -> e.userId == user.id);
        Collections.reverse(entries);
        return page(request, entries, e -> map("integral", e.integral, "data_desc", e.desc, "type", e.type,
                "integral_count", e.balance, "create_time", time(e.time)));
    }

    /** Watch-time points, once a day each: type 0 (30 minutes) 10 points, type 1 (60 minutes) 20. */
    private Object watchScore(Request request) {
        User user = user(request);
        int type = intParam(request, "type");
        if (type != 0 && type != 1) {
            throw new Refusal(0, "参数错误 type");
        }
        if (!store.watchClaims.add(user.id + "/" + today() + "/" + type)) {
            return 0.0;
        }
        double points = type == 0 ? 10 : 20;
        store.addScore(user, points, type == 0 ? "观看学习30分钟" : "观看学习60分钟");
        return points;
    }

    /** model/Study.kt: the bought courses. */
    private Object study(Request request) {
        User user = user(request);
        List<Object> orders = new ArrayList<>();
        for (Order order : newestFirst(new ArrayList<>(store.orders.values()), o -> o.time)) {
            if (order.paid && order.userId == user.id && "course".equals(order.kind)) {
                orders.add(order(order));
            }
        }
        return map("img", file("cover.png"), "order", orders);
    }

    /** One type of messages, newest first; listing them marks them read. */
    private Object messages(Request request) {
        User user = user(request);
        int type = intParam(request, "type");
        List<Message> messages = newestFirst(filter(store.messages, m -> m.userId == user.id && m.type == type), m -> m.time);
        Map<String, Object> page = page(request, messages, this::message);
        for (Message message : messages) {
            message.read = true;
        }
        return page;
    }

    private Map<String, Object> message(Message message) {
        return map("count", 0, "msg", message.msg, "time", time(message.time), "type", message.type,
                "create_time", time(message.time), "data_id", message.dataId, "nickname", message.nickname,
                "score", message.score, "url", file(message.url), "comment", message.comment);
    }

    private Object readAllMessages(Request request) {
        User user = user(request);
        for (Message message : store.messages) {
            if (message.userId == user.id) {
                message.read = true;
            }
        }
        return null;
    }

    /** model/MsgCount.kt: unread counts, and per type (tz notices, pl comments, dy subscribers) the latest. */
    private Object messageCount(Request request) {
        User user = user(request);
        int total = 0;
        Map<String, Object> list = new LinkedHashMap<>();
        String[] keys = {"tz", "pl", "dy"};
        for (int type = 0; type < keys.length; type++) {
            Message latest = null;
            int unread = 0;
            for (Message message : store.messages) {
                if (message.userId == user.id && message.type == type) {
                    latest = message;
                    unread += message.read ? 0 : 1;
                }
            }
            Map<String, Object> info = latest == null ? map("count", 0, "msg", null, "time", "", "type", type,
                    "create_time", "", "nickname", "", "score", 0.0, "url", "") : message(latest);
            info.put("count", unread);
            list.put(keys[type], info);
            total += unread;
        }
        return map("count", total, "list", list);
    }

    private Object protocol(Request request) {
        int id = intParam(request, "id");
        for (Store.Protocol protocol : store.protocols) {
            if (protocol.id == id) {
                return map("title", protocol.title, "content", protocol.content);
            }
        }
        throw new Refusal(0, "协议不存在");
    }

    // ---- orders and money ----

    /** Points usable on an amount: whole hundreds, at most the amount's worth. */
    private static double usablePoints(User user, double amount) {
        double points = Math.floor(user.integral / POINTS_PER_YUAN) * POINTS_PER_YUAN;
        return Math.max(0, Math.min(points, Math.floor(amount) * POINTS_PER_YUAN));
    }

    private Course buyableCourse(User user, int courseId) {
        Course course = course(courseId);
        if (course.price <= 0) {
            throw new Refusal(0, "免费课程无需购买");
        }
        if (store.bought(user.id, course.id)) {
            throw new Refusal(0, "您已购买该课程");
        }
        return course;
    }

    /** The price of a course: the group price for a group order, else a running limited-time price. */
    private double priceOf(Course course, boolean group) {
        Double activityPrice = activityPrice(course);
        if (activityPrice != null && (course.activity.type == 0 || group)) {
            return activityPrice;
        }
        return course.price;
    }

    private Object orderInfo(Request request) {
        User user = user(request);
        Course course = buyableCourse(user, intParam(request, "course_id"));
        Integer group = intParam(request, "group", null);
        boolean isGroup = group != null && group >= 0 && course.activity != null && course.activity.type == 1;
        double price = priceOf(course, isGroup);
        List<Object> coupons = new ArrayList<>();
        for (Store.UserCoupon userCoupon : store.userCoupons) {
            Coupon coupon = store.coupon(userCoupon.couponId);
            if (userCoupon.userId == user.id && !userCoupon.used && couponsFor(course).contains(coupon)) {
                coupons.add(coupon(coupon, user));
            }
        }
        double points = usablePoints(user, price);
        return map("id", course.id, "name", course.name, "nickname", store.usersById.get(course.teacher).nickname,
                "price", course.price, "url", file("cover.png"), "is_coupons", coupons.isEmpty() ? 0 : 1,
                "is_integral", points > 0 ? 1 : 0, "real_price", price != course.price ? price : null,
                "coupons", coupons, "integral_money", points / POINTS_PER_YUAN, "integral", points, "type", course.type);
    }

    private Order newOrder(User user, String kind, int payType) {
        Order order = new Order();
        order.id = store.nextId++;
        order.orderNo = "ZY" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + order.id;
        order.userId = user.id;
        order.kind = kind;
        order.payType = payType;
        order.time = Store.now();
        store.orders.put(order.orderNo, order);
        return order;
    }

    /** pay/init and pay/wechat: an unpaid order with the coupon, points and group it names. */
    private Order createCourseOrder(Request request, int payType) {
        User user = user(request);
        Course course = buyableCourse(user, intParam(request, "course"));
        boolean isGroup = intParam(request, "is_group", 0) == 1;
        Integer groupId = intParam(request, "group", null);
        if (isGroup && (course.activity == null || course.activity.type != 1 || activityPrice(course) == null)) {
            throw new Refusal(0, "该课程没有拼团活动");
        }
        if (isGroup && groupId != null && groupId > 0) {
            Group group = store.group(groupId);
            if (group == null || group.courseId != course.id || group.lack <= 0 || group.endTime < Store.now()) {
                throw new Refusal(0, "该团已结束");
            }
        }
        double price = priceOf(course, isGroup);
        double discount = 0;
        Integer couponId = intParam(request, "coupon", null);
        if (couponId != null) {
            Store.UserCoupon userCoupon = store.userCoupon(user.id, couponId);
            if (userCoupon == null || userCoupon.used || !couponsFor(course).contains(store.coupon(couponId))) {
                throw new Refusal(0, "优惠券不可用");
            }
            discount = store.coupon(couponId).money;
        }
        double points = intParam(request, "integral", 0) == 1 ? usablePoints(user, Math.max(0, price - discount)) : 0;
        Order order = newOrder(user, "course", payType);
        order.courseId = course.id;
        order.teacherId = course.teacher;
        order.money = course.price;
        order.couponId = couponId;
        order.integralUsed = points;
        order.payMoney = money(Math.max(0, price - discount - points / POINTS_PER_YUAN));
        order.discount = money(course.price - order.payMoney);
        order.isGroup = isGroup;
        order.groupId = isGroup ? groupId : null;
        return order;
    }

    private Order createVipOrder(Request request, int payType) {
        User user = user(request);
        User teacher = teacher(intParam(request, "teacher_id"));
        if (teacher.vipMoney <= 0) {
            throw new Refusal(0, "该讲师未开通会员");
        }
        if (store.vip(user.id, teacher.id) != null) {
            throw new Refusal(0, "您已是该讲师的会员");
        }
        Order order = newOrder(user, "vip", payType);
        order.teacherId = teacher.id;
        order.money = teacher.vipMoney;
        order.payMoney = teacher.vipMoney;
        return order;
    }

    /** The order string handed to the Alipay SDK. */
    private Object payString(Order order) {
        // An order string from Alipay's open API is signed and carries fields such as app_id,
        // method, biz_content and sign; this one holds only the order number, the amount and the
        // order kind.
        return "out_trade_no=" + order.orderNo + "&total_amount=" + order.payMoney + "&subject=" + order.kind;
    }

    /** pay/WXOrderData: the fields of a WeChat PayReq. */
    private Object weChatOrder(Order order) {
        // In WeChat Pay the prepayid comes from WeChat's unified order and sign is a hash over
        // these fields; here prepayid is the order number and sign is random hex.
        return map("appid", "wx-stub-app", "partnerid", "stub-partner", "prepayid", order.orderNo,
                "noncestr", newToken().substring(0, 16), "timestamp", String.valueOf(Store.now()),
                "package", "Sign=WXPay", "sign", newToken().toUpperCase());
    }

    boolean markPaid(String orderNo) {
        Order order = store.orders.get(orderNo);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        User user = store.usersById.get(order.userId);
        User teacher = store.usersById.get(order.teacherId);
        String buyer = user == null ? "已注销用户" : user.nickname;
        if (order.couponId != null && store.userCoupon(order.userId, order.couponId) != null) {
            store.userCoupon(order.userId, order.couponId).used = true;
        }
        if (user != null && order.integralUsed > 0) {
            store.addScore(user, -order.integralUsed, "购买抵扣");
        }
        Store.Income income = new Store.Income();
        income.teacher = order.teacherId;
        income.nickname = buyer;
        income.url = user == null ? "avatar.png" : user.avatar;
        income.income = order.payMoney;
        income.time = Store.now();
        if ("vip".equals(order.kind)) {
            Store.VipMember member = new Store.VipMember();
            member.userId = order.userId;
            member.teacherId = order.teacherId;
            member.time = Store.now();
            member.expiration = member.time + 365 * 86400L;
            store.vipMembers.add(member);
            income.reason = "开通会员";
            store.addMessage(order.userId, 0, "您已成为" + teacher.nickname + "的会员", teacher.id, null, 0, null);
        } else {
            Course course = store.course(order.courseId);
            income.reason = "购买课程《" + course.name + "》";
            order.integralEarned = Math.floor(order.payMoney);
            if (user != null && order.integralEarned > 0) {
                store.addScore(user, order.integralEarned, "购买课程《" + course.name + "》");
            }
            User inviter = user == null ? null : store.usersById.get(user.inviter);
            if (inviter != null && course.distMoney > 0) {
                Store.DistRecord record = new Store.DistRecord();
                record.id = store.nextId++;
                record.user = inviter.id;
                record.course = course.id;
                record.buyer = buyer;
                record.payMoney = order.payMoney;
                record.money = Math.min(course.distMoney, order.payMoney);
                record.time = Store.now();
                store.distRecords.add(record);
                income.income = money(order.payMoney - record.money);
            }
            if (order.isGroup) {
                Group group = order.groupId == null || order.groupId <= 0 ? null : store.group(order.groupId);
                if (group == null) {
                    group = new Group();
                    group.id = store.nextId++;
                    group.courseId = course.id;
                    group.leader = buyer;
                    group.lack = Math.max(0, course.activity.size - 1);
                    group.endTime = Store.now() + 86400L;
                    store.groups.add(group);
                } else {
                    group.lack = Math.max(0, group.lack - 1);
                }
                group.members.add(order.userId);
            }
            store.addMessage(order.userId, 0, "您已成功购买《" + course.name + "》", course.id, null, 0, null);
        }
        store.incomes.add(income);
        return true;
    }

    /** model/PayResult.kt for a paid order of this course; an unpaid one is refused. */
    private Object payResult(Request request) {
        User user = user(request);
        if (intParam(request, "user_id") != user.id) {
            throw new Refusal(0, "用户不匹配");
        }
        int courseId = intParam(request, "course_id");
        for (Order order : newestFirst(new ArrayList<>(store.orders.values()), o -> o.time)) {
            if (order.paid && order.userId == user.id && order.courseId == courseId && "course".equals(order.kind)) {
                return map("money", order.payMoney, "integral", order.integralEarned);
            }
        }
        throw new Refusal(0, "订单未支付");
    }

    private Object orderList(Request request) {
        User user = user(request);
        List<Order> orders = newestFirst(filter(new ArrayList<>(store.orders.values()), o -> o.paid && o.userId == user.id), o -> o.time);
        return page(request, orders, this::order);
    }

    private double incomeSince(int teacherId, long from, long to) {
        double sum = 0;
        for (Store.Income income : store.incomes) {
            if (income.teacher == teacherId && income.time >= from && income.time < to) {
                sum += income.type == 0 ? income.income : -income.income;
            }
        }
        return money(sum);
    }

    private static long startOfDay(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** model/TeacherIncome.kt */
    private Object teacherIncome(Request request) {
        User teacher = asTeacher(request);
        int vips = filter(store.vipMembers, v -> v.teacherId == teacher.id && v.expiration > Store.now()).size();
        int fans = filter(store.subscriptions, s -> s.teacherId == teacher.id).size();
        return map("earnings", incomeSince(teacher.id, 0, Long.MAX_VALUE), "last_day", incomeSince(teacher.id, startOfDay(1), startOfDay(0)),
                "day", incomeSince(teacher.id, startOfDay(0), Long.MAX_VALUE), "vip", vips, "fans", fans);
    }

    private Object teacherIncomeList(Request request) {
        User teacher = asTeacher(request);
        List<Store.Income> incomes = newestFirst(filter(store.incomes, i -> i.teacher == teacher.id), i -> i.time);
        return page(request, incomes, i -> map("nickname", i.nickname, "income_reason", i.reason, "income", i.income,
                "type", i.type, "create_time", time(i.time), "img_id", 0, "url", file(i.url)));
    }

    private double commissionSince(int userId, long from, long to) {
        double sum = 0;
        for (Store.DistRecord record : store.distRecords) {
            if (record.user == userId && record.time >= from && record.time < to) {
                sum += record.money;
            }
        }
        return money(sum);
    }

    /** model/SaleIncome.kt: commission earned by sharing. */
    private Object saleIncome(Request request) {
        User user = user(request);
        return map("earnings", String.valueOf(commissionSince(user.id, 0, Long.MAX_VALUE)),
                "last_day", String.valueOf(commissionSince(user.id, startOfDay(1), startOfDay(0))),
                "day", String.valueOf(commissionSince(user.id, startOfDay(0), Long.MAX_VALUE)));
    }

    private Object saleIncomeList(Request request) {
        User user = user(request);
        List<Store.DistRecord> records = newestFirst(filter(store.distRecords, d -> d.user == user.id), d -> d.time);
        return page(request, records, d -> {
            Course course = store.course(d.course);
            return map("id", d.id, "course_id", d.course, "dist_user_id", user.id, "pay_money", String.valueOf(d.payMoney),
                    "money", String.valueOf(d.money), "create_time", time(d.time), "course_name", course == null ? "" : course.name,
                    "course_url", file("cover.png"), "user_name", d.buyer, "user_url", file(d.buyerUrl));
        });
    }

    /** Account type 0 WeChat, 1 Alipay; the amount may not pass the balance. */
    private Object withdraw(Request request) {
        User user = user(request);
        double amount;
        try {
            amount = Double.parseDouble(text(request, "money", "请输入提现金额"));
        } catch (NumberFormatException e) {
            throw new Refusal(0, "提现金额有误");
        }
        if (amount <= 0) {
            throw new Refusal(0, "提现金额有误");
        }
        if (amount > store.balance(user.id)) {
            throw new Refusal(0, "余额不足");
        }
        Store.Withdrawal withdrawal = new Store.Withdrawal();
        withdrawal.userId = user.id;
        withdrawal.money = money(amount);
        withdrawal.account = text(request, "user_account", "请输入提现账号");
        withdrawal.accountType = intParam(request, "account_type");
        withdrawal.name = text(request, "user_name", "请输入真实姓名");
        withdrawal.time = Store.now();
        store.withdrawals.add(withdrawal);
        return null;
    }

    private Object withdrawList(Request request) {
        User user = user(request);
        List<Store.Withdrawal> withdrawals = newestFirst(filter(store.withdrawals, w -> w.userId == user.id), w -> w.time);
        return page(request, withdrawals, w -> map("account_type", w.accountType == 0 ? "微信" : "支付宝",
                "create_time", time(w.time), "money", String.valueOf(w.money)));
    }
}
