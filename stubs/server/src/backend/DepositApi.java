package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Cash deposit (保证金) and insurance endpoints: the deposit status, the Alipay and WeChat pay orders
 * for the deposit, its Q&A and contract template, signing the contract and the signed contract's
 * page; an order's insurance quota and insured people, buying insurance and the worker's past linkmen.
 * Data: top-level "deposit" and "insurance" of data.json; the orders themselves are OrderApi's
 * ("orders"), read here to find the worker's own.
 *
 * Cash-deposit status per worker: 1 unpaid, 2 paid and not signed, 3 signing, 4 signed, 5 failed.
 * A payment ends unpaid here (no wallet app, no payment notice), so 1 moves to 2 only by the seed
 * or by setStatus, which also stands for the review that ends a signing in 4 or 5. officialSign
 * moves 2 (or 5, a re-sign) to 3.
 */
public class DepositApi {

    static final String WRONG_STATUS = "12301101";
    static final String BAD_AMOUNT = "12301102";
    static final String NO_REAL_NAME = "12301103";
    static final String NO_CONTRACT = "12301104";
    static final String NO_ORDER = "12302101";
    static final String BAD_PERSON = "12302102";
    static final String NO_QUOTA = "12302103";
    static final String NOT_YOURS = "12302104";

    /** The message the cash-deposit screens take for success (they compare it, with org.json). */
    static final String OK = "操作成功";

    private static final String[] DESC = {"", "未缴纳", "待签约", "签约中", "已签约", "签约失败"};

    static void register(final Backend b) {
        final JsonObject dep = b.obj("deposit");
        final JsonObject ins = b.obj("insurance");
        final String template = b.storeFile("contract-template.html", "text/html;charset=UTF-8",
                dep.get("contractTemplate").getAsString().getBytes(StandardCharsets.UTF_8));

        b.route("workerDeposit/cashDepositFlag.do", r -> {
            JsonObject s = state(b, r.worker());
            int code = s.get("status").getAsInt();
            JsonObject out = new JsonObject();
            out.addProperty("status_code", String.valueOf(code));
            out.addProperty("status_desc", DESC[code]);
            out.addProperty("contract_amount", s.get("contract_amount").getAsString());
            out.add("service_tel", dep.get("serviceTel"));
            out.addProperty("apply_no", code == 4 ? s.get("apply_no").getAsString() : "");
            out.addProperty("sign_error_desc", code == 5 ? s.get("sign_error_desc").getAsString() : "");
            return new Backend.Reply(OK, out);
        });

        b.route("workerDeposit/alipayBjzAppToken.do", r -> {
            JsonObject trade = trade(b, r, "alipay");
            return new Backend.Reply(OK, b.alipayOrder(dep.get("alipayAppId").getAsString(), trade, dep.get("subject").getAsString(), null));
        });

        b.route("workerDeposit/wechatBjzAppToken.do", r -> {
            JsonObject trade = trade(b, r, "wechat");
            return new Backend.Reply(OK, b.wechatPay(dep.get("wechatAppId").getAsString(), dep.get("wechatMchId").getAsString(),
                    dep.get("wechatKey").getAsString(), trade));
        });

        b.route("workerDeposit/cashDepositAdvisory.do", r -> {
            r.worker();
            JsonObject out = new JsonObject();
            out.addProperty("contract_tmpl_url", r.url(template));
            out.add("info_list", dep.get("advisory"));
            return new Backend.Reply(OK, out);
        });

        b.route("workerDeposit/setOutSign.do", r -> {
            JsonObject w = r.worker();
            JsonObject s = state(b, w);
            String status = s.get("status").getAsString();
            if (!"2".equals(status) && !"5".equals(status)) throw new Backend.Fail(WRONG_STATUS, "当前保证金状态为" + DESC[Integer.parseInt(status)] + "，无需签约");
            String name = w.get("workerName").getAsString(), idCard = w.get("idCard").getAsString();
            if (name.isEmpty() || idCard.length() < 15) throw new Backend.Fail(NO_REAL_NAME, "请先在个人资料中填写姓名和身份证号码");
            String contractId = "HT" + w.get("telephone").getAsString() + "-" + (s.get("contracts").getAsInt() + 1);
            s.addProperty("contracts", s.get("contracts").getAsInt() + 1);
            s.addProperty("contract_id", contractId);
            JsonObject out = new JsonObject();
            out.addProperty("contract_id", contractId);
            out.addProperty("contract_tmpl_url", r.url(template));
            out.addProperty("full_name", name);
            out.add("mobile", w.get("telephone"));
            out.addProperty("identity_card", idCard);
            out.add("service_tel", dep.get("serviceTel"));
            return new Backend.Reply(OK, out);
        });

        b.route("workerDeposit/officialSign.do", r -> {
            JsonObject w = r.worker();
            JsonObject s = state(b, w);
            String contractId = r.need("contract_id", "合同编号");
            if (!contractId.equals(s.get("contract_id").getAsString())) throw new Backend.Fail(NO_CONTRACT, "合同不存在或已失效，请重新进入签约页面");
            String status = s.get("status").getAsString();
            if (!"2".equals(status) && !"5".equals(status)) throw new Backend.Fail(WRONG_STATUS, "当前保证金状态为" + DESC[Integer.parseInt(status)] + "，不能签约");
            s.addProperty("status", "3");
            s.addProperty("signed_name", w.get("workerName").getAsString());
            s.addProperty("signed_idcard", w.get("idCard").getAsString());
            s.addProperty("signed_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            s.addProperty("sign_error_desc", "");
            JsonObject out = new JsonObject();
            out.addProperty("isSuccess", "1");
            return new Backend.Reply(OK, out);
        });

        b.route("workerDeposit/getContractSearchLink.do", r -> {
            JsonObject s = state(b, r.worker());
            String applyNo = r.need("apply_no", "签约编号");
            if (!"4".equals(s.get("status").getAsString()) || !applyNo.equals(s.get("apply_no").getAsString())) {
                throw new Backend.Fail(NO_CONTRACT, "未找到该签约编号的合同");
            }
            return new Backend.Reply(OK, r.url(s.get("contract_file").getAsString()));
        });

        b.route("worker/queryInsuranceHistory.do", r -> {
            JsonObject order = insuredOrder(b, ins, r);
            JsonObject out = new JsonObject();
            out.add("peopleCount", order.get("peopleCount"));
            out.add("remarks", order.get("remarks"));
            out.add("list", order.get("insured"));
            return out;
        });

        b.route("worker/buyInsurance.do", r -> {
            JsonObject w = r.worker();
            JsonObject order = insuredOrder(b, ins, r);
            JsonArray people;
            try {
                people = JsonParser.parseString(r.need("linkmanInfo", "参保人")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Backend.Fail(Backend.PARAM, "参保人信息格式不正确");
            }
            if (people.size() == 0) throw new Backend.Fail(Backend.PARAM, "请填写参保人");
            JsonArray insured = order.getAsJsonArray("insured");
            int left = order.get("peopleCount").getAsInt() - insured.size();
            if (people.size() > left) throw new Backend.Fail(NO_QUOTA, "保险名额不足，本单还可为" + left + "人投保");
            JsonArray add = new JsonArray();
            for (JsonElement e : people) {
                JsonObject p = e.getAsJsonObject();
                String name = text(p, "applicantName"), idCard = text(p, "applicantIdcard").toUpperCase(), tel = text(p, "applicantTel");
                if (name.isEmpty()) throw new Backend.Fail(BAD_PERSON, "请填写参保人姓名");
                if (!idCard.matches("\\d{17}[\\dX]|\\d{15}")) throw new Backend.Fail(BAD_PERSON, name + "的身份证号码格式不正确");
                if (!tel.isEmpty() && !tel.matches("1\\d{10}")) throw new Backend.Fail(BAD_PERSON, name + "的手机号码格式不正确");
                if (find(insured, idCard) != null || find(add, idCard) != null) throw new Backend.Fail(BAD_PERSON, name + "的身份证号码已在本单参保");
                JsonObject keep = new JsonObject();
                keep.addProperty("applicantName", name);
                keep.addProperty("applicantIdcard", idCard);
                keep.addProperty("applicantTel", tel);
                add.add(keep);
            }
            JsonObject allLinkmen = ins.getAsJsonObject("linkmen");
            String phone = w.get("telephone").getAsString();
            if (!allLinkmen.has(phone)) allLinkmen.add(phone, new JsonArray());
            JsonArray linkmen = allLinkmen.getAsJsonArray(phone);
            for (JsonElement e : add) {
                insured.add(e);
                JsonObject old = find(linkmen, e.getAsJsonObject().get("applicantIdcard").getAsString());
                if (old != null) linkmen.remove(old);
                linkmen.add(e.deepCopy());
            }
            return new Backend.Reply("投保成功", null);
        });

        b.route("worker/queryInsuranceLinkman.do", r -> {
            JsonArray out = new JsonArray();
            JsonElement list = ins.getAsJsonObject("linkmen").get(r.worker().get("telephone").getAsString());
            if (list != null) {
                for (int i = list.getAsJsonArray().size() - 1; i >= 0; i--) out.add(list.getAsJsonArray().get(i));
            }
            return out;
        });
    }

    /**
     * Test hook, standing for what happens off the app: the payment notice (1 to 2, for the amount
     * of the worker's last pay order) and the review of a signing (3 to 4 with a contract, or to 5).
     */
    public static void setStatus(Backend b, String phone, int status) {
        synchronized (b) {
            JsonObject w = b.worker(phone);
            if (w == null || status < 1 || status > 5) throw new IllegalArgumentException(phone + " / " + status);
            JsonObject s = state(b, w);
            JsonObject dep = b.obj("deposit");
            if (status >= 2 && s.get("contract_amount").getAsString().isEmpty()) {
                JsonArray trades = s.getAsJsonArray("trades");
                s.add("contract_amount", trades.size() > 0 ? trades.get(trades.size() - 1).getAsJsonObject().get("amount")
                        : dep.getAsJsonArray("amounts").get(0));
            }
            if (status == 1) s.addProperty("contract_amount", "");
            if (status == 4) {
                String applyNo = "BZJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + phone.substring(phone.length() - 4);
                String name = s.has("signed_name") ? s.get("signed_name").getAsString() : w.get("workerName").getAsString();
                String idCard = s.has("signed_idcard") ? s.get("signed_idcard").getAsString() : w.get("idCard").getAsString();
                String page = dep.get("contractTemplate").getAsString().replace("</body>",
                        "<p>签约编号：" + applyNo + "</p><p>乙方：" + name + "（身份证 " + idCard + "，手机 " + phone + "）</p>"
                                + "<p>保证金：" + s.get("contract_amount").getAsString() + " 元</p><p>签署状态：已签署</p></body>");
                s.addProperty("apply_no", applyNo);
                s.addProperty("contract_file", b.storeFile("contract-" + applyNo + ".html", "text/html;charset=UTF-8",
                        page.getBytes(StandardCharsets.UTF_8)));
            }
            if (status == 5) s.add("sign_error_desc", dep.get("signErrorDesc"));
            s.addProperty("status", String.valueOf(status));
        }
    }

    /** The worker's cash-deposit record, made (unpaid) on first use. */
    static JsonObject state(Backend b, JsonObject w) {
        JsonObject all = b.obj("deposit").getAsJsonObject("workers");
        String phone = w.get("telephone").getAsString();
        JsonObject s = all.getAsJsonObject(phone);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("status", "1");
            all.add(phone, s);
        }
        String[] keys = {"contract_amount", "contract_id", "apply_no", "contract_file", "sign_error_desc"};
        for (String k : keys) if (!s.has(k)) s.addProperty(k, "");
        if (!s.has("contracts")) s.addProperty("contracts", 0);
        if (!s.has("trades")) s.add("trades", new JsonArray());
        return s;
    }

    /** A pay order for the deposit: only while unpaid, for one of the offered amounts. */
    private static JsonObject trade(Backend b, Backend.Req r, String channel) {
        JsonObject w = r.worker();
        JsonObject s = state(b, w);
        if (!"1".equals(s.get("status").getAsString())) throw new Backend.Fail(WRONG_STATUS, "保证金已缴纳，无需重复缴纳");
        String amount = r.need("amount", "保证金金额");
        boolean offered = false;
        for (JsonElement e : b.obj("deposit").getAsJsonArray("amounts")) offered |= e.getAsString().equals(amount);
        if (!offered) throw new Backend.Fail(BAD_AMOUNT, "保证金金额不正确：" + amount);
        JsonArray trades = s.getAsJsonArray("trades");
        JsonObject t = new JsonObject();
        t.addProperty("out_trade_no", "BZJ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + w.get("telephone").getAsString().substring(7) + (trades.size() + 1));
        t.addProperty("amount", amount);
        t.addProperty("channel", channel);
        t.addProperty("paid", false);
        trades.add(t);
        return t;
    }

    /**
     * The insurance record of one of the worker's orders. The orders are OrderApi's ("orders" of the
     * data); the quota and the people insured are kept here by orderId, with the seed's default quota
     * for an order that has none yet.
     */
    private static JsonObject insuredOrder(Backend b, JsonObject ins, Backend.Req r) {
        String orderId = r.need("orderId", "订单编号");
        String phone = r.worker().get("telephone").getAsString();
        JsonObject order = ins.getAsJsonObject("orders").getAsJsonObject(orderId);
        JsonArray all = b.obj("orders").getAsJsonArray("list");
        if (all != null) {
            JsonObject found = null;
            for (JsonElement e : all) if (orderId.equals(e.getAsJsonObject().get("orderId").getAsString())) found = e.getAsJsonObject();
            if (found == null) throw new Backend.Fail(NO_ORDER, "订单不存在：" + orderId);
            if (!found.has("worker") || !phone.equals(found.get("worker").getAsString())) throw new Backend.Fail(NOT_YOURS, "这不是您承接的订单");
            if (order == null) {
                order = new JsonObject();
                order.add("peopleCount", ins.get("peopleCount"));
                order.add("remarks", ins.get("remarks"));
                ins.getAsJsonObject("orders").add(orderId, order);
            }
        }
        if (order == null) throw new Backend.Fail(NO_ORDER, "订单不存在：" + orderId);
        if (!order.has("insured")) order.add("insured", new JsonArray());
        return order;
    }

    private static JsonObject find(JsonArray people, String idCard) {
        for (JsonElement e : people) {
            if (idCard.equalsIgnoreCase(e.getAsJsonObject().get("applicantIdcard").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }
}
