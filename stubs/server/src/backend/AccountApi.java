/*
 * Registers the start-up and account routes on the Backend, reading and changing the JSON data it
 * holds in place: workers are found by phone, and checkSmsCode.do records a verified purpose and
 * phone that register.do ("02") and resetPasswd.do ("04") then require. No SMS gateway is reached:
 * sendSms.do draws a random six-digit code and prints it to standard output, where a real service
 * would text it to the phone.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Random;

/**
 * Start and account endpoints: start-up ad, version check, register protocol, SMS codes, login,
 * register, passwords, the worker's profile, skills and work area, areas, skill list, uploads.
 * Data: top-level "workers", "areas", "skills" and "start" of data.json.
 */
class AccountApi {

    static final String WRONG_PASSWORD = "12101101";
    static final String NOT_REGISTERED = "12101102";
    static final String OLD_PASSWORD_WRONG = "12101103";
    static final String PHONE_REGISTERED = "12101201";
    static final String NOT_VERIFIED = "12101202";
    static final String BAD_PASSWORD = "12101203";
    static final String WRONG_SMS_CODE = "12101301";

    private static final Random random = new Random();

    static void register(final Backend b) {
        final JsonObject start = b.obj("start");

        b.route("common/getStartingUpAd.do", r -> {
            JsonObject ad = start.getAsJsonObject("ad").deepCopy();
            ad.addProperty("adPicUrl", r.url(ad.remove("picFile").getAsString()));
            return ad;
        });

        b.route("common/checkVersion.do", r -> {
            JsonObject v = start.getAsJsonObject("version");
            JsonObject out = new JsonObject();
            out.add("versionId", v.get("versionId"));
            out.add("versionCode", v.get("versionCode"));
            out.add("updateTitle", v.get("updateTitle"));
            if (compareVersions(r.str("clientVersion"), v.get("versionName").getAsString()) < 0) {
                out.add("updateType", v.get("updateType"));
                out.add("updateContent", v.get("updateContent"));
                out.addProperty("uploadUrl", r.url(v.get("apkFile").getAsString()));
            } else {
                out.addProperty("updateType", "0");
                out.addProperty("updateContent", "当前已是最新版本 " + v.get("versionName").getAsString());
                out.addProperty("uploadUrl", "");
            }
            return out;
        });

        b.route("worker/getRegisterProtocol.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : start.getAsJsonArray("registerProtocol")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("adJumpUrl", r.url(p.remove("page").getAsString()));
                out.add(p);
            }
            return out;
        });

        b.route("city/getCityList.do", r -> {
            String parent = r.str("areaCode");
            if (parent == null || parent.isEmpty()) parent = "0";
            JsonArray out = new JsonArray();
            for (JsonElement e : b.data.getAsJsonArray("areas")) {
                JsonObject a = e.getAsJsonObject();
                if (parent.equals(a.get("parent").getAsString())) {
                    JsonObject c = new JsonObject();
                    c.add("areaCode", a.get("code"));
                    c.add("areaName", a.get("name"));
                    out.add(c);
                }
            }
            return out;
        });

        b.route("constants/getSkillList.do", r -> b.data.getAsJsonArray("skills"));

        b.route("common/sendSms.do", r -> {
            String phone = phone(r, "bus_tel");
            String purpose = r.need("smsCode", "短信类型");
            if ("02".equals(purpose) && b.worker(phone) != null) throw new Backend.Fail(PHONE_REGISTERED, "该手机号已注册");
            if ("04".equals(purpose) && b.worker(phone) == null) throw new Backend.Fail(NOT_REGISTERED, "该手机号未注册");
            String code = String.format("%06d", random.nextInt(1000000));
            b.smsCodes.put(phone + "/" + purpose, code);
            b.lastSms.put(phone, code);
            // The only places the code appears are this console line and lastSms; unlike a real
            // SMS service, nothing reaches the phone, so a tester reads the code here.
            System.out.println("backend: SMS to " + phone + " (" + purpose + "): verification code " + code);
            return new Backend.Reply("验证码已发送", null);
        });

        b.route("common/checkSmsCode.do", r -> {
            String phone = phone(r, "bus_tel");
            String purpose = r.need("smsCode", "短信类型");
            String code = r.need("v_code", "验证码");
            if (!code.equals(b.smsCodes.get(phone + "/" + purpose))) throw new Backend.Fail(WRONG_SMS_CODE, "验证码错误或已失效");
            b.smsCodes.remove(phone + "/" + purpose);
            r.verified(purpose, phone);
            return null;
        });

        b.route("worker/register.do", r -> {
            String phone = phone(r, "telephone");
            if (b.worker(phone) != null) throw new Backend.Fail(PHONE_REGISTERED, "该手机号已注册");
            if (!r.isVerified("02", phone)) throw new Backend.Fail(NOT_VERIFIED, "请先验证手机号");
            JsonObject w = new JsonObject();
            w.addProperty("telephone", phone);
            w.addProperty("password", password(r, "passwd", "rePasswd"));
            w.addProperty("workerName", "");
            w.addProperty("idCard", "");
            w.addProperty("flag", "0");
            w.addProperty("photoId", "");
            w.addProperty("rate", "暂无评分");
            w.add("push_tags", JsonParser.parseString("[\"worker\"]"));
            String referrer = r.str("referrer_tel");
            if (referrer != null && !referrer.isEmpty()) w.addProperty("referrer", referrer);
            b.workers().add(w);
            return new Backend.Reply("注册成功", null);
        });

        b.route("worker/resetPasswd.do", r -> {
            String phone = phone(r, "bus_tel");
            JsonObject w = b.worker(phone);
            if (w == null) throw new Backend.Fail(NOT_REGISTERED, "该手机号未注册");
            if (!r.isVerified("04", phone)) throw new Backend.Fail(NOT_VERIFIED, "请先验证手机号");
            w.addProperty("password", password(r, "passwd", "rePasswd"));
            return new Backend.Reply("密码已重置", null);
        });

        b.route("worker/modifyPasswd.do", r -> {
            JsonObject w = r.worker();
            if (!w.get("password").getAsString().equals(r.need("oldPasswd", "原密码"))) {
                throw new Backend.Fail(OLD_PASSWORD_WRONG, "原密码错误");
            }
            w.addProperty("password", password(r, "newPasswd", "reNewPasswd"));
            return new Backend.Reply("密码修改成功", null);
        });

        b.route("login/loginApp.do", r -> {
            String phone = r.need("loginName", "手机号");
            JsonObject w = b.worker(phone);
            if (w == null) throw new Backend.Fail(NOT_REGISTERED, "该手机号未注册");
            if (!w.get("password").getAsString().equals(r.str("pwd"))) throw new Backend.Fail(WRONG_PASSWORD, "用户名或密码错误");
            r.bind(phone);
            JsonObject u = userModel(r, w);
            u.add("sessionId", r.head.get("sessionId"));
            return new Backend.Reply("登录成功", u);
        });

        b.route("worker/myInfo.do", r -> userModel(r, r.worker()));

        b.route("worker/baseInfo.do", r -> {
            JsonObject w = r.worker();
            String name = r.need("workerName", "姓名");
            String idCard = r.need("idCard", "身份证号码").toUpperCase();
            if (!idCard.matches("\\d{17}[\\dX]|\\d{15}")) throw new Backend.Fail(Backend.PARAM, "身份证号码格式不正确");
            w.addProperty("workerName", name);
            w.addProperty("idCard", idCard);
            return new Backend.Reply("保存成功", null);
        });

        b.route("worker/getWorkerAreaInfo.do", r -> {
            JsonObject w = r.worker();
            String code = w.has("workArea") ? w.get("workArea").getAsString() : null;
            JsonArray chosen = w.has("skill") ? w.getAsJsonObject("skill").getAsJsonArray("areas") : null;
            if (code == null && chosen != null && chosen.size() > 0) code = chosen.get(0).getAsString();
            JsonObject a = area(b, code);
            if (a == null) return null;
            JsonObject city = area(b, a.get("parent").getAsString()), province = area(b, city.get("parent").getAsString());
            JsonObject out = new JsonObject();
            out.add("provinceCode", province.get("code"));
            out.add("provinceName", province.get("name"));
            out.add("cityCode", city.get("code"));
            out.add("cityName", city.get("name"));
            out.add("areaCode", a.get("code"));
            out.add("areaName", a.get("name"));
            return out;
        });

        b.route("worker/skillInfo.do", r -> {
            JsonObject w = r.worker();
            String fee = r.need("dayFee", "人工费");
            double dayFee;
            try {
                dayFee = Double.parseDouble(fee);
            } catch (NumberFormatException e) {
                throw new Backend.Fail(Backend.PARAM, "人工费格式不正确");
            }
            JsonArray areas = new JsonArray();
            for (String code : r.need("areaCode", "服务区域").split(",")) {
                JsonObject a = area(b, code.trim());
                if (a == null || !isDistrict(b, a)) throw new Backend.Fail(Backend.PARAM, "请选择服务区域");
                areas.add(code.trim());
            }
            JsonArray types = new JsonArray();
            for (JsonElement e : JsonParser.parseString(r.need("serviceType", "专业技能")).getAsJsonArray()) {
                JsonObject t = e.getAsJsonObject();
                String skillId = t.has("skillId") ? t.get("skillId").getAsString() : "";
                JsonObject skill = skill(b, skillId);
                if (skill == null) throw new Backend.Fail(Backend.PARAM, "技能不存在：" + skillId);
                String photoId = t.has("photoId") ? t.get("photoId").getAsString() : "";
                if (!photoId.isEmpty() && b.file(photoId) == null) throw new Backend.Fail(Backend.PARAM, "证件照片不存在，请重新上传");
                if ("1".equals(skill.get("cert_flag").getAsString()) && photoId.isEmpty()) {
                    throw new Backend.Fail(Backend.PARAM, "请上传" + skill.get("cert_name").getAsString());
                }
                JsonObject keep = new JsonObject();
                keep.addProperty("skillId", skillId);
                keep.addProperty("photoId", photoId);
                types.add(keep);
            }
            if (types.size() == 0) throw new Backend.Fail(Backend.PARAM, "请选择您的专业技能");
            JsonObject skill = new JsonObject();
            skill.addProperty("dayFee", String.format(java.util.Locale.ROOT, "%.2f", dayFee));
            skill.add("areas", areas);
            skill.add("serviceType", types);
            w.add("skill", skill);
            return new Backend.Reply("提交成功", null);
        });

        b.route("worker/querySkillInfo.do", r -> {
            JsonObject w = r.worker();
            if (!w.has("skill")) return null;
            JsonObject skill = w.getAsJsonObject("skill");
            JsonObject out = new JsonObject();
            out.add("dayFee", skill.get("dayFee"));
            JsonArray areas = new JsonArray();
            for (JsonElement e : skill.getAsJsonArray("areas")) {
                JsonObject a = area(b, e.getAsString());
                JsonObject city = area(b, a.get("parent").getAsString()), province = area(b, city.get("parent").getAsString());
                JsonObject o = new JsonObject();
                o.add("areaCode", a.get("code"));
                o.add("area", a.get("name"));
                o.add("cityCode", city.get("code"));
                o.add("city", city.get("name"));
                o.add("provinceCode", province.get("code"));
                o.add("province", province.get("name"));
                areas.add(o);
            }
            out.add("serviceArea", areas);
            JsonArray types = new JsonArray();
            for (JsonElement e : skill.getAsJsonArray("serviceType")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.addProperty("photoUrl", r.url(t.get("photoId").getAsString()));
                types.add(t);
            }
            out.add("serviceType", types);
            return out;
        });

        b.route("common/picUpload.do", r -> {
            Backend.Upload u = upload(r, "pic");
            return picInfo(r, b.storeFile(u.name, u.type, u.bytes));
        });

        b.route("common/docUpload.do", r -> {
            if (r.uploads.isEmpty()) throw new Backend.Fail(Backend.PARAM, "请选择要上传的文件");
            JsonArray out = new JsonArray();
            for (Backend.Upload u : r.uploads) {
                String id = b.storeFile(u.name, u.type, u.bytes);
                JsonObject o = new JsonObject();
                o.addProperty("file_name", u.name);
                o.addProperty("file_id", id);
                o.addProperty("file_url", r.url(id));
                out.add(o);
            }
            return new Backend.Reply("上传成功", out);
        });
    }

    /** The uploaded file of that field (or the only one sent). */
    static Backend.Upload upload(Backend.Req r, String field) {
        for (Backend.Upload u : r.uploads) if (field.equals(u.field)) return u;
        if (r.uploads.size() == 1) return r.uploads.get(0);
        throw new Backend.Fail(Backend.PARAM, "请选择要上传的图片");
    }

    /** PicResp.Pic of a stored picture. */
    static JsonObject picInfo(Backend.Req r, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("file_id", id);
        o.addProperty("pic_url", r.url(id));
        o.addProperty("smallPic_url", r.url(id));
        o.addProperty("type", id.substring(id.lastIndexOf('.') + 1));
        return o;
    }

    /** UserModel.data of a worker. */
    static JsonObject userModel(Backend.Req r, JsonObject w) {
        String phone = w.get("telephone").getAsString();
        String idCard = w.get("idCard").getAsString();
        JsonObject u = new JsonObject();
        u.addProperty("telephone", phone);
        u.addProperty("idCard", idCard);
        u.addProperty("idCardWithStar", idCard.length() > 10
                ? idCard.substring(0, 6) + "********".substring(0, idCard.length() - 10) + idCard.substring(idCard.length() - 4) : idCard);
        u.add("workerName", w.get("workerName"));
        u.add("flag", w.get("flag"));
        u.addProperty("photoUrl", r.url(w.get("photoId").getAsString()));
        u.addProperty("photoType", "");
        u.add("rate", w.get("rate"));
        u.addProperty("push_alias", "worker_" + phone);
        u.add("push_tags", w.get("push_tags"));
        return u;
    }

    private static String phone(Backend.Req r, String key) {
        String phone = r.need(key, "手机号码");
        if (!phone.matches("1\\d{10}")) throw new Backend.Fail(Backend.PARAM, "手机号码格式不正确");
        return phone;
    }

    private static String password(Backend.Req r, String key, String repeatKey) {
        String p = r.need(key, "密码");
        if (p.length() != 6) throw new Backend.Fail(BAD_PASSWORD, "请输入6位密码");
        if (!p.equals(r.str(repeatKey))) throw new Backend.Fail(BAD_PASSWORD, "两次输入的密码不一致");
        return p;
    }

    static JsonObject area(Backend b, String code) {
        if (code == null) return null;
        for (JsonElement e : b.data.getAsJsonArray("areas")) {
            if (code.equals(e.getAsJsonObject().get("code").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean isDistrict(Backend b, JsonObject a) {
        JsonObject city = area(b, a.get("parent").getAsString());
        return city != null && area(b, city.get("parent").getAsString()) != null;
    }

    static JsonObject skill(Backend b, String id) {
        for (JsonElement e : b.data.getAsJsonArray("skills")) {
            if (id.equals(e.getAsJsonObject().get("skill_id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Compares dotted versions numerically ("1.10" > "1.9"); a missing version is the oldest. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.trim().split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }
}
