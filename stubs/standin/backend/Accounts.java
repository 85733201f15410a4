// Part of the stand-in backend: the accounts, kept for real in the "user" table. A validate code is issued per
// phone and printed in the server's log (the stand-in for an SMS gateway); register, login by password or by
// code, user info and its update answer with the user record (without its password). A phone change takes the
// code sent to the new phone. Passwords: the recovery (the phone of an account, the code sent to it, then the new
// password), the first one set, a change that checks the old one and the code sent to the phone; the companion
// app's authorised login checks the phone and password and answers them.
package standin.backend;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

class Accounts {

    private static final String USERS = "user";

    private final StandinBackend backend;
    private final Map<String, String> codes = new HashMap<String, String>();
    /** Phones whose recovery code was checked: each may reset its password once. */
    private final Set<String> recovering = new HashSet<String>();
    private final Random random = new Random();

    private Accounts(StandinBackend backend) {
        this.backend = backend;
    }

    static Accounts register(StandinBackend backend) {
        final Accounts accounts = new Accounts(backend);
        backend.on("validate-code!validateCode", accounts::validateCode);
        backend.on("user!register", accounts::register);
        backend.on("user!login", accounts::login);
        backend.on("user!validateCodeLogin", accounts::codeLogin);
        backend.on("user!userInfo", accounts::userInfo);
        backend.on("user!updateUserInfo", accounts::updateUserInfo);
        backend.on("retrieve-password!validatePhone", accounts::validatePhone);
        backend.on("retrieve-password!sendMessage", accounts::sendMessage);
        backend.on("retrieve-password!validateMessage", accounts::validateMessage);
        backend.on("retrieve-password!resetPassword", accounts::resetPassword);
        backend.on("retrieve-password!setPassword", accounts::setPassword);
        backend.on("retrieve-password!updatePassword", accounts::updatePassword);
        backend.on("user!grantLogin", accounts::grantLogin);
        return accounts;
    }

    /** The code last sent to the phone (the SMS gateway's outbox), or null. */
    synchronized String sentCode(String phone) {
        return codes.get(phone);
    }

    private synchronized StandinBackend.Reply validateCode(StandinBackend.Call call) {
        return send(call.param("userPhone"));
    }

    private StandinBackend.Reply send(String phone) {
        if (phone == null || phone.isEmpty()) {
            return StandinBackend.Reply.fail("请输入手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[standin] SMS to " + phone + ": validate code " + code);
        return StandinBackend.Reply.ok("验证码已发送", "");
    }

    /** Recovery, first step: the phone must be an account's. */
    private StandinBackend.Reply validatePhone(StandinBackend.Call call) {
        return backend.find(USERS, "userPhone", call.param("phone")) == null
                ? StandinBackend.Reply.fail("该手机号未注册") : StandinBackend.Reply.ok("", "");
    }

    private synchronized StandinBackend.Reply sendMessage(StandinBackend.Call call) {
        if (backend.find(USERS, "userPhone", call.param("phone")) == null) {
            return StandinBackend.Reply.fail("该手机号未注册");
        }
        return send(call.param("phone"));
    }

    private synchronized StandinBackend.Reply validateMessage(StandinBackend.Call call) {
        String phone = call.param("phone");
        if (!takeCode(phone, call.param("validateCode"))) {
            return StandinBackend.Reply.fail("验证码错误");
        }
        recovering.add(phone);
        return StandinBackend.Reply.ok("", "");
    }

    /** Recovery, last step: the new password of a phone whose code was checked. */
    private synchronized StandinBackend.Reply resetPassword(StandinBackend.Call call) throws Exception {
        String phone = call.param("phone");
        JSONObject user = backend.find(USERS, "userPhone", phone);
        if (user == null || !recovering.remove(phone)) {
            return StandinBackend.Reply.fail("请先验证手机号");
        }
        user.put("password", call.param("password")).put("hasSetPassword", 1);
        return StandinBackend.Reply.ok("密码已重置", "");
    }

    /** The first password of an account that has none. */
    private StandinBackend.Reply setPassword(StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find(USERS, "userId", call.param("userId"));
        if (user == null) {
            return StandinBackend.Reply.fail("用户不存在");
        }
        user.put("password", call.param("password")).put("hasSetPassword", 1);
        return StandinBackend.Reply.ok("密码设置成功", "");
    }

    private synchronized StandinBackend.Reply updatePassword(StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find(USERS, "userId", call.param("userId"));
        if (user == null) {
            return StandinBackend.Reply.fail("用户不存在");
        }
        if (!user.optString("password").equals(call.param("oldPassword"))) {
            return StandinBackend.Reply.fail("原密码错误");
        }
        if (!takeCode(user.getString("userPhone"), call.param("validateCode"))) {
            return StandinBackend.Reply.fail("验证码错误");
        }
        user.put("password", call.param("password"));
        return StandinBackend.Reply.ok("密码修改成功", "");
    }

    /** The companion app's login: the account's phone and the password it is to log in with. */
    private StandinBackend.Reply grantLogin(StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find(USERS, "userPhone", call.param("userPhone"));
        if (user == null || !user.optString("password").equals(call.param("password"))) {
            return StandinBackend.Reply.fail("手机号或密码错误");
        }
        return StandinBackend.Reply.ok("授权成功", new JSONObject().put("userPhone", user.getString("userPhone"))
                .put("uuPassword", user.getString("password")));
    }

    private synchronized StandinBackend.Reply register(StandinBackend.Call call) throws Exception {
        String phone = call.param("userPhone");
        if (!takeCode(phone, call.param("validateCode"))) {
            return StandinBackend.Reply.fail("验证码错误");
        }
        if (backend.find(USERS, "userPhone", phone) != null) {
            return StandinBackend.Reply.fail("该手机号已注册");
        }
        JSONObject user = new JSONObject()
                .put("userId", backend.newId())
                .put("userPhone", phone)
                .put("password", call.param("password"))
                .put("nickname", phone)
                .put("iconUrl", "")
                .put("userCategory", 1)
                .put("isSpecial", 0)
                .put("authStatus", 1)
                .put("status", 1)
                .put("accountAmount", 0)
                .put("accountPoint", 0)
                .put("hasSetPayPwd", false)
                .put("hasSetPassword", 1);
        backend.table(USERS).add(user);
        return StandinBackend.Reply.ok("注册成功", shown(user));
    }

    private StandinBackend.Reply login(StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find(USERS, "userPhone", call.param("userPhone"));
        if (user == null || !user.optString("password").equals(call.param("password"))) {
            return StandinBackend.Reply.fail("手机号或密码错误");
        }
        // the app keeps the password it logged in with: a saved password is what makes its next start log in again
        return StandinBackend.Reply.ok("登录成功", shown(user).put("password", call.param("password")));
    }

    private synchronized StandinBackend.Reply codeLogin(StandinBackend.Call call) throws Exception {
        String phone = call.param("userPhone");
        if (!takeCode(phone, call.param("validateCode"))) {
            return StandinBackend.Reply.fail("验证码错误");
        }
        JSONObject user = backend.find(USERS, "userPhone", phone);
        return user == null ? StandinBackend.Reply.fail("该手机号未注册") : StandinBackend.Reply.ok("登录成功", shown(user));
    }

    private StandinBackend.Reply userInfo(StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find(USERS, "userId", call.param("userId"));
        return user == null ? StandinBackend.Reply.fail("用户不存在") : StandinBackend.Reply.ok("", shown(user));
    }

    /**
     * Changes the named fields; an uploaded picture (part "data") becomes the user's icon. A new phone comes with
     * the code sent to it, and must be no other account's.
     */
    private synchronized StandinBackend.Reply updateUserInfo(StandinBackend.Call call) throws Exception {
        JSONObject user = backend.find(USERS, "userId", call.param("userId"));
        if (user == null) {
            return StandinBackend.Reply.fail("用户不存在");
        }
        String phone = call.param("userPhone");
        boolean newPhone = phone != null && !phone.equals(user.optString("userPhone"));
        if (newPhone && backend.find(USERS, "userPhone", phone) != null) {
            return StandinBackend.Reply.fail("该手机号已注册");
        }
        if ((newPhone || call.param("validateCode") != null) && !takeCode(phone, call.param("validateCode"))) {
            return StandinBackend.Reply.fail("验证码错误");
        }
        for (Map.Entry<String, String> entry : call.params.entrySet()) {
            if (!entry.getKey().equals("userId") && !entry.getKey().equals("password")
                    && !entry.getKey().equals("validateCode")) {
                user.put(entry.getKey(), entry.getValue());
            }
        }
        List<String> icon = call.fileUrls.get("data");
        if (icon != null && !icon.isEmpty()) {
            user.put("iconUrl", icon.get(0));
        }
        return StandinBackend.Reply.ok("修改成功", shown(user));
    }

    private boolean takeCode(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** The user as replies show it: every field but the password, with the balance as the welfare coupon. */
    private static JSONObject shown(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject().put("welfareCoupon", user.optInt("accountAmount"));
        for (Iterator<String> it = user.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("password")) {
                copy.put(key, user.get(key));
            }
        }
        return copy;
    }
}
