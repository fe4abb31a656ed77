/*
 * Stand-in for the app's HTTP API server (http/ApiService.kt): the in-memory store behind StubServer.
 * Seeded from stubs/server/seed.json; every answer of the stand-in server is read from these
 * fields and every request that changes something changes them. Tests read them directly.
 */
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    // ---- seeded data ----
    public String contactPhone = "";
    public String hotImage = "";
    public List<String> hotWords = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    public List<Live> lives = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<Question> help = new ArrayList<>();
    public List<Protocol> protocols = new ArrayList<>();
    public List<DistRecord> distRecords = new ArrayList<>();
    public List<Income> incomes = new ArrayList<>();
    /** Teachers and plain users of the seed; logins add more. Teachers have auth 1. */
    public List<User> teachers = new ArrayList<>();
    public List<User> users = new ArrayList<>();

    // ---- state the requests build ----
    /** Session token to user id. */
    public final Map<String, Integer> tokens = new LinkedHashMap<>();
    /** User id to the ids of the courses it keeps, in the order they were added. */
    public final Map<Integer, LinkedHashSet<Integer>> favourites = new LinkedHashMap<>();
    public final List<Subscription> subscriptions = new ArrayList<>();
    public final List<UserCoupon> userCoupons = new ArrayList<>();
    public final List<SignIn> signIns = new ArrayList<>();
    public final List<ScoreEntry> scoreLog = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** Order number to order, in creation order. */
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<Group> groups = new ArrayList<>();
    public final List<VipMember> vipMembers = new ArrayList<>();
    /** User id to the ids of the lives it asked to be reminded of. */
    public final Map<Integer, Set<Integer>> liveReminders = new LinkedHashMap<>();
    /** Every SMS code issued, oldest first. */
    public final List<IssuedCode> outbox = new ArrayList<>();
    /** WeChat auth code to WeChat openid; openid to user id; pending bind token to openid. */
    public final Map<String, String> wechatCodes = new LinkedHashMap<>();
    public final Map<String, Integer> wechatUsers = new LinkedHashMap<>();
    public final Map<String, String> pendingWechat = new LinkedHashMap<>();
    /** Tokens handed out after the old phone was verified, to the user id they may change. */
    public final Map<String, Integer> phoneChangeTokens = new LinkedHashMap<>();
    public final Map<Integer, Upload> uploads = new LinkedHashMap<>();
    /** QR-login session id to the user id that confirmed it (0 while waiting). */
    public final Map<String, Integer> qrLogins = new LinkedHashMap<>();
    /** "userId/date/type" of watch-time points already given. */
    public final Set<String> watchClaims = new LinkedHashSet<>();
    public final List<TeacherApplication> teacherApplications = new ArrayList<>();

    /** All users by id: seeded teachers and users, then the ones logins created. */
    public final Map<Integer, User> usersById = new LinkedHashMap<>();
    public int nextUserId = 1001;
    public int nextId = 1;

    public static class Category {
        public int id;
        public String name;
        public String image;
        public boolean onHome;
        public int parent;
        public List<Category> children = new ArrayList<>();
    }

    public static class Course {
        public int id;
        public String name;
        public String subtitle = "";
        public String desc;
        public int category;
        public int teacher;
        /** 1 video course, 2 audio course. */
        public int type = 1;
        public double price;
        public int clicks;
        public int daysAgo;
        public boolean recommend;
        public boolean featured;
        /** How many lessons from the start may be played before buying. */
        public int freeLessons;
        public double distMoney;
        public String file;
        /** Limited-time (type 0) or group (type 1) offer, or null. */
        public Activity activity;
        public List<OpenGroup> openGroups = new ArrayList<>();
        public List<LessonGroup> groups = new ArrayList<>();
        public long createTime;
    }

    public static class Activity {
        public int type;
        public double price;
        public int days;
        /** People a group needs (type 1). */
        public int size;
        public long endTime;
    }

    public static class OpenGroup {
        public String leader;
        public int lack;
        public int hours;
    }

    public static class LessonGroup {
        public int id;
        public String name;
        public String desc = "";
        public List<String> lessons = new ArrayList<>();
        public List<Lesson> items = new ArrayList<>();
    }

    public static class Lesson {
        public int id;
        public int courseId;
        public String name;
        public boolean free;
        /** 1 audio, 2 video. */
        public int type;
        public int clicks;
        public int seconds;
    }

    public static class Live {
        public int id;
        public String name;
        public String notes = "";
        public int teacher;
        public int course;
        public String password;
        public int startInHours;
        public int hours = 2;
        public int clicks;
        public long startTime;
        public long endTime;
    }

    public static class Banner {
        public int course;
        /** 0 home page, -1 subscription page, otherwise a category id. */
        public int cate;
        public String image = "cover.png";
    }

    public static class Comment {
        public int id;
        public int course;
        public int userId;
        public String nickname;
        public String url = "avatar.png";
        public int score;
        public String comment;
        public int daysAgo;
        public long time;
    }

    public static class Coupon {
        public int id;
        public String name;
        public double money;
        /** 0: valid for every course. */
        public int course;
        public int days;
        /** Points it costs to receive. */
        public double integral;
        public long startTime;
        public long endTime;
    }

    public static class Question {
        public String title;
        public String content;
    }

    public static class Protocol {
        public int id;
        public String title;
        public String content;
    }

    public static class DistRecord {
        public int id;
        /** The user who earned the commission. */
        public int user;
        public int course;
        public String buyer;
        public String buyerUrl = "avatar.png";
        public double payMoney;
        public double money;
        public int daysAgo;
        public long time;
    }

    public static class Income {
        public int teacher;
        public String nickname;
        public String url = "avatar.png";
        public String reason;
        public double income;
        /** 0 earned, 1 paid out. */
        public int type;
        public int daysAgo;
        public long time;
    }

    public static class User {
        public int id;
        public String mobile = "";
        public String nickname = "";
        public String avatar = "avatar.png";
        /** Uploaded avatar id, or 0 for the seeded image. */
        public int imageId;
        public double integral;
        /** Id of the user whose share brought this one, or 0. */
        public int inviter;
        /** 1 teacher. */
        public int auth;
        public String wechatOpenid;
        public long createTime;
        // teacher page
        public String desc = "";
        public String cover = "cover.png";
        public int traffic;
        public double vipMoney;
        public String vipContent = "";
    }

    public static class Subscription {
        public int userId;
        public int teacherId;
        public long time;
    }

    public static class UserCoupon {
        public int userId;
        public int couponId;
        public long time;
        public boolean used;
    }

    public static class SignIn {
        public int id;
        public int userId;
        public String date;
        public int days;
        public double integral;
        public long time;
    }

    public static class ScoreEntry {
        public int userId;
        public double integral;
        public String desc;
        /** 1 gained, 0 spent. */
        public int type;
        public double balance;
        public long time;
    }

    public static class Message {
        public int userId;
        /** 0 notice, 1 comment, 2 new subscriber. */
        public int type;
        public String msg;
        public Integer dataId;
        public String nickname = "";
        public String url = "";
        public double score;
        public String comment;
        public long time;
        public boolean read;
    }

    public static class Order {
        public String orderNo;
        public int id;
        public int userId;
        /** "course" or "vip". */
        public String kind;
        public int courseId;
        public int teacherId;
        /** 1 Alipay, 2 WeChat. */
        public int payType;
        public double money;
        public double payMoney;
        public double discount;
        public Integer couponId;
        public double integralUsed;
        public boolean isGroup;
        public Integer groupId;
        public boolean paid;
        public double integralEarned;
        public long time;
    }

    public static class Withdrawal {
        public int userId;
        public double money;
        public String account;
        public int accountType;
        public String name;
        public long time;
    }

    public static class Group {
        public int id;
        public int courseId;
        public String leader;
        public String leaderUrl = "avatar.png";
        public int lack;
        public long endTime;
        public List<Integer> members = new ArrayList<>();
    }

    public static class VipMember {
        public int userId;
        public int teacherId;
        public long time;
        public long expiration;
    }

    public static class IssuedCode {
        /** Null when the request did not name the phone (the RSA-encrypted request). */
        public String phone;
        public String code;
        public boolean used;
        public long time;
    }

    public static class Upload {
        public int id;
        public String name;
        public String contentType;
        public byte[] bytes;
    }

    public static class TeacherApplication {
        public int userId;
        public String mobile;
        public String card;
        public String realName;
        public long time;
    }

    /** Reads the seed file and fills in the times and ids the seed leaves relative. */
    public static Store load(Path seedFile) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Store store;
        try (Reader reader = new InputStreamReader(Files.newInputStream(seedFile), StandardCharsets.UTF_8)) {
            store = gson.fromJson(reader, Store.class);
        }
        store.prepare();
        return store;
    }

    private void prepare() {
        long now = now();
        List<Category> all = new ArrayList<>();
        for (Category category : categories) {
            for (Category child : category.children) {
                child.parent = category.id;
                all.add(child);
            }
        }
        categories.addAll(all);
        for (User teacher : teachers) {
            teacher.auth = 1;
            addUser(teacher);
        }
        for (User user : users) {
            addUser(user);
        }
        for (Course course : courses) {
            course.createTime = now - course.daysAgo * 86400L;
            int lessonNumber = 0;
            for (int g = 0; g < course.groups.size(); g++) {
                LessonGroup group = course.groups.get(g);
                group.id = course.id * 10 + g + 1;
                for (String name : group.lessons) {
                    Lesson lesson = new Lesson();
                    lessonNumber++;
                    lesson.id = course.id * 100 + lessonNumber;
                    lesson.courseId = course.id;
                    lesson.name = name;
                    lesson.free = lessonNumber <= course.freeLessons;
                    lesson.type = course.type == 1 ? 2 : 1;
                    lesson.seconds = 300 + 60 * lessonNumber;
                    group.items.add(lesson);
                }
            }
            if (course.activity != null) {
                course.activity.endTime = now + course.activity.days * 86400L;
            }
            for (OpenGroup open : course.openGroups) {
                Group group = new Group();
                group.id = nextId++;
                group.courseId = course.id;
                group.leader = open.leader;
                group.lack = open.lack;
                group.endTime = now + open.hours * 3600L;
                groups.add(group);
            }
        }
        for (Live live : lives) {
            live.startTime = now + live.startInHours * 3600L;
            live.endTime = live.startTime + live.hours * 3600L;
        }
        for (Comment comment : comments) {
            comment.id = nextId++;
            comment.time = now - comment.daysAgo * 86400L;
        }
        for (Coupon coupon : coupons) {
            coupon.startTime = now - 86400L;
            coupon.endTime = now + coupon.days * 86400L;
        }
        for (DistRecord record : distRecords) {
            record.id = nextId++;
            record.time = now - record.daysAgo * 86400L;
        }
        for (Income income : incomes) {
            income.time = now - income.daysAgo * 86400L;
        }
    }

    public void addUser(User user) {
        if (user.id == 0) {
            user.id = nextUserId++;
        }
        nextUserId = Math.max(nextUserId, user.id + 1);
        if (user.createTime == 0) {
            user.createTime = now();
        }
        usersById.put(user.id, user);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public User userByMobile(String mobile) {
        for (User user : usersById.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public Course course(int id) {
        for (Course course : courses) {
            if (course.id == id) {
                return course;
            }
        }
        return null;
    }

    public Live live(int id) {
        for (Live live : lives) {
            if (live.id == id) {
                return live;
            }
        }
        return null;
    }

    public Category category(int id) {
        for (Category category : categories) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    public Coupon coupon(int id) {
        for (Coupon coupon : coupons) {
            if (coupon.id == id) {
                return coupon;
            }
        }
        return null;
    }

    public Group group(int id) {
        for (Group group : groups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    public boolean subscribed(int userId, int teacherId) {
        for (Subscription subscription : subscriptions) {
            if (subscription.userId == userId && subscription.teacherId == teacherId) {
                return true;
            }
        }
        return false;
    }

    public boolean bought(int userId, int courseId) {
        for (Order order : orders.values()) {
            if (order.paid && order.userId == userId && "course".equals(order.kind) && order.courseId == courseId) {
                return true;
            }
        }
        return false;
    }

    public VipMember vip(int userId, int teacherId) {
        for (VipMember member : vipMembers) {
            if (member.userId == userId && member.teacherId == teacherId && member.expiration > now()) {
                return member;
            }
        }
        return null;
    }

    public UserCoupon userCoupon(int userId, int couponId) {
        for (UserCoupon userCoupon : userCoupons) {
            if (userCoupon.userId == userId && userCoupon.couponId == couponId) {
                return userCoupon;
            }
        }
        return null;
    }

    /** Changes a user's points and writes the score log line. */
    public void addScore(User user, double integral, String desc) {
        user.integral += integral;
        ScoreEntry entry = new ScoreEntry();
        entry.userId = user.id;
        entry.integral = Math.abs(integral);
        entry.desc = desc;
        entry.type = integral >= 0 ? 1 : 0;
        entry.balance = user.integral;
        entry.time = now();
        scoreLog.add(entry);
    }

    public void addMessage(int userId, int type, String msg, Integer dataId, User from, double score, String comment) {
        Message message = new Message();
        message.userId = userId;
        message.type = type;
        message.msg = msg;
        message.dataId = dataId;
        if (from != null) {
            message.nickname = from.nickname;
            message.url = from.avatar;
        }
        message.score = score;
        message.comment = comment;
        message.time = now();
        messages.add(message);
    }

    /** Commission earned through shares minus the withdrawals asked for. */
    public double balance(int userId) {
        double balance = 0;
        for (DistRecord record : distRecords) {
            if (record.user == userId) {
                balance += record.money;
            }
        }
        for (Withdrawal withdrawal : withdrawals) {
            if (withdrawal.userId == userId) {
                balance -= withdrawal.money;
            }
        }
        return Math.round(balance * 100) / 100.0;
    }
}
