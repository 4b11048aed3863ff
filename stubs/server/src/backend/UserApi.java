package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The "me" tab endpoints: income and the finished-order count, the head picture, name and ID
 * number, ID-card photos with their audit, the payout account, bills by month and status, order
 * deposits and their withdrawal, paying an order deposit, help topics.
 * Reused from AccountApi: worker/myInfo, baseInfo, skillInfo, querySkillInfo, common/picUpload.
 * Data: top-level "user" of data.json (lists, help, and per worker: certificate, payment, bills,
 * deposits, withdrawals). Read from "orders": the worker's "done" orders (the finished count), and
 * an order's deposit and who paid it ("deposit", "depositPaid") for the deposit's pay order.
 *
 * ID-card audit: -1 none, 0 pending (after certificate.do), 1 passed, 2 failed. The review is done
 * off the app: audit() stands for it. Order-deposit payments end unpaid (no wallet app, no notice).
 */
public class UserApi {

    static final String NO_FILE = "12401101";
    static final String BAD_ID_PHOTOS = "12401201";
    static final String AUDIT_STATE = "12401202";
    static final String BAD_ACCOUNT = "12401301";
    static final String BAD_BILL_QUERY = "12401401";
    static final String NO_DEPOSIT = "12401501";
    static final String NOT_WITHDRAWABLE = "12401502";
    static final String NO_ORDER = "12401601";
    static final String BAD_PAY = "12401602";
    static final String NO_HELP = "12401701";

    static void register(final Backend b) {
        final JsonObject user = b.obj("user");
        for (Map.Entry<String, JsonElement> f : user.getAsJsonObject("files").entrySet()) {
            JsonObject o = f.getValue().getAsJsonObject();
            b.files.put(f.getKey(), new Backend.StoredFile(o.get("type").getAsString(), Base64.getMimeDecoder().decode(o.get("base64").getAsString())));
        }

        b.route("worker/income.do", r -> {
            double paid = 0, waiting = 0;
            for (JsonElement e : mine(b, r.worker()).getAsJsonArray("bills")) {
                JsonObject bill = e.getAsJsonObject();
                if ("20".equals(text(bill, "statusCode"))) paid += money(bill, "price");
                if ("00".equals(text(bill, "statusCode"))) waiting += money(bill, "price");
            }
            JsonObject out = new JsonObject();
            out.addProperty("chargeIncome", format(paid));
            out.addProperty("waitIncome", format(waiting));
            return out;
        });

        b.route("worker/finishOrder.do", r -> {
            String phone = r.worker().get("telephone").getAsString();
            int count = 0;
            JsonArray orders = b.obj("orders").getAsJsonArray("list");
            if (orders != null) {
                for (JsonElement e : orders) {
                    JsonObject o = e.getAsJsonObject();
                    if (phone.equals(text(o, "worker")) && "done".equals(text(o, "state"))) count++;
                }
            }
            return String.valueOf(count);
        });

        b.route("worker/changeHeadImg.do", r -> {
            JsonObject w = r.worker();
            w.addProperty("photoId", storedFile(b, r.need("headImg", "头像")));
            return new Backend.Reply("头像修改成功", null);
        });

        b.route("worker/queryWorkerBaseInfo.do", r -> {
            JsonObject w = r.worker();
            JsonObject out = new JsonObject();
            out.add("workerName", w.get("workerName"));
            out.add("idCard", w.get("idCard"));
            out.add("telephone", w.get("telephone"));
            return out;
        });

        b.route("worker/queryCertificate.do", r -> {
            JsonObject cert = mine(b, r.worker()).getAsJsonObject("certificate");
            JsonObject out = new JsonObject();
            JsonArray list = new JsonArray();
            if (cert == null) {
                out.addProperty("auditStatus", -1);
            } else {
                out.add("auditStatus", cert.get("auditStatus"));
                list.add(photo(r, "2", text(cert, "frontPic")));
                list.add(photo(r, "3", text(cert, "backPic")));
            }
            out.add("certList", list);
            return out;
        });

        b.route("worker/certificate.do", r -> {
            JsonObject w = r.worker();
            String front = storedFile(b, r.need("frontPic", "身份证正面照片"));
            String back = storedFile(b, r.need("backPic", "身份证反面照片"));
            if (front.equals(back)) throw new Backend.Fail(BAD_ID_PHOTOS, "身份证正反面不能是同一张照片");
            JsonObject mine = mine(b, w);
            JsonObject cert = mine.getAsJsonObject("certificate");
            if (cert != null && cert.get("auditStatus").getAsInt() == 0) throw new Backend.Fail(AUDIT_STATE, "身份证照片正在审核中，请勿重复提交");
            if (cert != null && cert.get("auditStatus").getAsInt() == 1) throw new Backend.Fail(AUDIT_STATE, "身份证照片已审核通过");
            cert = new JsonObject();
            cert.addProperty("auditStatus", 0);
            cert.addProperty("frontPic", front);
            cert.addProperty("backPic", back);
            mine.add("certificate", cert);
            w.addProperty("flag", "0");
            return new Backend.Reply("提交成功，请等待审核", null);
        });

        b.route("constants/getPaymentList.do", r -> user.getAsJsonArray("paymentTypes"));

        b.route("constants/getBankList.do", r -> user.getAsJsonArray("banks"));

        b.route("worker/paymentInfo.do", r -> {
            JsonObject mine = mine(b, r.worker());
            String type = r.need("paymentType", "收款方式");
            JsonObject p = new JsonObject();
            p.addProperty("paymentType", type);
            if ("alipay".equals(type)) {
                p.addProperty("alipayAccount", r.need("alipayAccount", "支付宝账号"));
            } else if ("wechat".equals(type)) {
                p.addProperty("wechatAccount", r.need("wechatAccount", "微信账号"));
            } else if ("bank".equals(type)) {
                String bankId = r.need("bankId", "开户银行");
                if (bank(user, bankId) == null) throw new Backend.Fail(BAD_ACCOUNT, "开户银行不存在，请重新选择");
                String bankNo = r.need("bankNo", "银行卡号").replace(" ", "");
                if (!bankNo.matches("\\d{12,19}")) throw new Backend.Fail(BAD_ACCOUNT, "银行卡号格式不正确");
                p.addProperty("bankId", bankId);
                p.addProperty("bankNo", bankNo);
                p.addProperty("branchBankName", r.need("branchBankName", "开户支行名称"));
                p.addProperty("cardHolder", r.need("cardHolder", "收款人姓名"));
            } else {
                throw new Backend.Fail(BAD_ACCOUNT, "不支持的收款方式：" + type);
            }
            mine.add("payment", p);
            return new Backend.Reply("收款账户已保存", null);
        });

        b.route("worker/queryPaymentInfo.do", r -> {
            JsonObject p = mine(b, r.worker()).getAsJsonObject("payment");
            if (p == null) return null;
            JsonObject out = new JsonObject();
            for (String k : new String[]{"paymentType", "alipayAccount", "wechatAccount", "bankId", "bankNo", "branchBankName", "cardHolder"}) {
                out.addProperty(k, text(p, k));
            }
            JsonObject bank = bank(user, text(p, "bankId"));
            out.addProperty("bankName", bank == null ? "" : text(bank, "bankName"));
            return out;
        });

        b.route("worker/queryBillInfo.do", r -> {
            String type = r.need("type", "账单类型");
            if (!type.matches("all|00|20|30")) throw new Backend.Fail(BAD_BILL_QUERY, "账单类型不正确：" + type);
            String month = r.str("dateStr") == null ? "" : r.str("dateStr").trim();
            if (!month.isEmpty() && !month.matches("\\d{4}-\\d{2}")) throw new Backend.Fail(BAD_BILL_QUERY, "账单月份格式不正确：" + month);
            int page = number(r, "currentPage", 1), size = number(r, "pageSize", 10);
            if (page < 1 || size < 1 || size > 100) throw new Backend.Fail(BAD_BILL_QUERY, "分页参数不正确");
            List<JsonObject> rows = new ArrayList<>();
            double total = 0;
            for (JsonElement e : mine(b, r.worker()).getAsJsonArray("bills")) {
                JsonObject bill = e.getAsJsonObject();
                String code = text(bill, "statusCode");
                if (!text(bill, "billDate").startsWith(month)) continue;
                if (code.equals("00") || code.equals("20")) total += money(bill, "price");
                if (type.equals("all") || type.equals(code)) rows.add(bill);
            }
            rows.sort((x, y) -> text(y, "billDate").compareTo(text(x, "billDate")));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
                JsonObject bill = rows.get(i), o = new JsonObject();
                for (String k : new String[]{"price", "storeName", "realPayTime", "plannedPayDate", "refusePassMemo", "statusCode", "billType"}) {
                    o.addProperty(k, text(bill, k));
                }
                o.addProperty("status", text(user.getAsJsonObject("billStatus"), text(bill, "statusCode")));
                data.add(o);
            }
            JsonObject pageInfo = new JsonObject();
            pageInfo.addProperty("page", page);
            pageInfo.addProperty("pageSize", size);
            pageInfo.addProperty("totalRecord", rows.size());
            pageInfo.addProperty("totalPage", (rows.size() + size - 1) / size);
            pageInfo.add("data", data);
            JsonObject out = new JsonObject();
            out.addProperty("totalPrice", format(total));
            out.add("pageInfo", pageInfo);
            return out;
        });

        b.route("workerDeposit/depositWddList.do", r -> {
            double locked = 0;
            JsonArray list = new JsonArray();
            for (JsonElement e : mine(b, r.worker()).getAsJsonArray("deposits")) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                String code = text(d, "statusCode");
                if (code.equals("0") || code.equals("1")) locked += money(d, "depositAmount");
                d.addProperty("statusDesc", text(user.getAsJsonObject("depositStatus"), code));
                list.add(d);
            }
            JsonObject out = new JsonObject();
            out.addProperty("depositTotalAmount", format(locked));
            out.add("wddDesc", user.get("wddDesc"));
            out.add("reminderContent", user.get("reminderContent"));
            out.add("depositGLList", list);
            return out;
        });

        b.route("workerDeposit/depositWddApply.do", r -> {
            JsonObject mine = mine(b, r.worker());
            String orderId = r.need("orderId", "订单号");
            JsonObject d = find(mine.getAsJsonArray("deposits"), orderId);
            if (d == null) throw new Backend.Fail(NO_DEPOSIT, "该订单没有押金记录：" + orderId);
            String code = text(d, "statusCode");
            if (code.equals("0")) throw new Backend.Fail(NOT_WITHDRAWABLE, "订单尚未验收合格，押金暂不能提现");
            if (!code.equals("1")) throw new Backend.Fail(NOT_WITHDRAWABLE, "该订单押金已申请提现");
            d.addProperty("statusCode", "2");
            JsonObject w = new JsonObject();
            for (String k : new String[]{"orderId", "storeName", "orderAmount", "depositAmount"}) w.add(k, d.get(k));
            w.addProperty("wyjAmount", "0.00");
            w.add("wddAmount", d.get("depositAmount"));
            w.addProperty("wyjRemarks", "");
            w.addProperty("wddDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            w.addProperty("statusCode", "1");
            mine.getAsJsonArray("withdrawals").add(w);
            return new Backend.Reply("提现申请已提交", null);
        });

        b.route("workerDeposit/wddDetailList.do", r -> {
            JsonArray out = new JsonArray();
            JsonArray all = mine(b, r.worker()).getAsJsonArray("withdrawals");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject w = all.get(i).getAsJsonObject().deepCopy();
                w.addProperty("statusDesc", text(user.getAsJsonObject("withdrawalStatus"), text(w, "statusCode")));
                out.add(w);
            }
            return out;
        });

        b.route("pay/getWorkerPayAppToken.do", r -> {
            JsonObject trade = trade(b, r, "alipay");
            JsonObject pay = user.getAsJsonObject("pay");
            return b.alipayOrder(text(pay, "alipayAppId"), trade, "订单押金-" + text(trade, "orderId"), "http://" + r.host + "/pay/alipayNotify.do");
        });

        b.route("pay/getWorkerWXPayAppToken.do", r -> {
            JsonObject trade = trade(b, r, "wechat");
            JsonObject pay = user.getAsJsonObject("pay");
            return b.wechatPay(text(pay, "wechatAppId"), text(pay, "wechatMchId"), text(pay, "wechatKey"), trade);
        });

        b.route("constants/getAppHelpInfo.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : user.getAsJsonArray("help")) {
                JsonObject o = new JsonObject();
                o.add("id", e.getAsJsonObject().get("id"));
                o.add("title", e.getAsJsonObject().get("title"));
                out.add(o);
            }
            return out;
        });

        b.route("constants/getAppHelpDetailInfo.do", r -> {
            String id = r.need("id", "帮助编号");
            JsonObject h = find(user.getAsJsonArray("help"), "id", id);
            if (h == null) throw new Backend.Fail(NO_HELP, "帮助内容不存在：" + id);
            JsonObject out = new JsonObject();
            out.add("id", h.get("id"));
            out.add("title", h.get("title"));
            out.add("content", h.get("content"));
            JsonArray images = new JsonArray();
            for (JsonElement e : h.getAsJsonArray("images")) images.add(r.url(e.getAsString()));
            out.add("imageList", images);
            return out;
        });
    }

    /**
     * The review of the ID-card photos, done off the app: a pending submission passes (auditStatus
     * 1, real-name flag "1") or fails (2).
     */
    public static void audit(Backend b, String phone, boolean pass) {
        synchronized (b) {
            JsonObject w = b.worker(phone);
            JsonObject cert = w == null ? null : mine(b, w).getAsJsonObject("certificate");
            if (cert == null || cert.get("auditStatus").getAsInt() != 0) throw new IllegalStateException("no pending ID photos for " + phone);
            cert.addProperty("auditStatus", pass ? 1 : 2);
            w.addProperty("flag", pass ? "1" : "0");
        }
    }

    /** The worker's own record under "user", made empty on first use. */
    static JsonObject mine(Backend b, JsonObject w) {
        JsonObject user = b.obj("user");
        if (!user.has("workers")) user.add("workers", new JsonObject());
        String phone = w.get("telephone").getAsString();
        JsonObject m = user.getAsJsonObject("workers").getAsJsonObject(phone);
        if (m == null) {
            m = new JsonObject();
            user.getAsJsonObject("workers").add(phone, m);
        }
        for (String k : new String[]{"bills", "deposits", "withdrawals"}) if (!m.has(k)) m.add(k, new JsonArray());
        return m;
    }

    /** A pay order for an order's deposit: the order must ask for one, of that amount, not yet paid. */
    private static JsonObject trade(Backend b, Backend.Req r, String channel) {
        JsonObject mine = mine(b, r.worker());
        String orderId = r.need("orderId", "订单号");
        JsonArray orders = b.obj("orders").getAsJsonArray("list");
        JsonObject order = orders == null ? null : find(orders, orderId);
        if (order == null) throw new Backend.Fail(NO_ORDER, "订单不存在：" + orderId);
        if (text(order, "deposit").isEmpty()) throw new Backend.Fail(BAD_PAY, "该订单无需缴纳押金");
        boolean paid = find(mine.getAsJsonArray("deposits"), orderId) != null;
        if (order.has("depositPaid")) for (JsonElement e : order.getAsJsonArray("depositPaid")) paid |= e.getAsString().equals(text(r.worker(), "telephone"));
        if (paid) throw new Backend.Fail(BAD_PAY, "该订单押金已缴纳");
        String amount = r.need("amount", "押金金额");
        if (!amount.equals(text(order, "deposit"))) throw new Backend.Fail(BAD_PAY, "押金金额不正确：" + amount);
        if (!mine.has("trades")) mine.add("trades", new JsonArray());
        JsonArray trades = mine.getAsJsonArray("trades");
        JsonObject t = new JsonObject();
        t.addProperty("out_trade_no", "YJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + r.worker().get("telephone").getAsString().substring(7) + (trades.size() + 1));
        t.addProperty("orderId", orderId);
        t.addProperty("amount", amount);
        t.addProperty("channel", channel);
        t.addProperty("paid", false);
        trades.add(t);
        return t;
    }

    private static JsonObject photo(Backend.Req r, String type, String fileId) {
        JsonObject o = new JsonObject();
        o.addProperty("photoType", type);
        o.addProperty("photoId", fileId);
        o.addProperty("photoUrl", r.url(fileId));
        return o;
    }

    private static String storedFile(Backend b, String id) {
        if (b.file(id) == null) throw new Backend.Fail(NO_FILE, "图片不存在，请重新上传");
        return id;
    }

    private static JsonObject bank(JsonObject user, String bankId) {
        return find(user.getAsJsonArray("banks"), "bankId", bankId);
    }

    private static JsonObject find(JsonArray list, String orderId) {
        return find(list, "orderId", orderId);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) if (value.equals(text(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static int number(Backend.Req r, String key, int def) {
        String v = r.str(key);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Backend.Fail(BAD_BILL_QUERY, "分页参数不正确");
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double money(JsonObject o, String key) {
        return Double.parseDouble(text(o, key));
    }

    private static String format(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }
}
