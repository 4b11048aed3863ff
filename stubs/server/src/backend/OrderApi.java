package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Order endpoints: the work tab's counts, ads and lists, grabbing, the deposit check, confirming or
 * declining an assigned order, wanting a virtual one, quoting, setting out and arriving with the
 * worker's coordinates, the order detail, acceptance pictures and applying for acceptance, sharing,
 * customer service, and mailing a broken part back with its tracking.
 * Data: top-level "orders" of data.json: "list" (the orders), "ads", "weather" (by city), "service",
 * "companies", "shipments" and "files" (pictures served like the seed files).
 *
 * An order's "state" says where it is: open (anyone may grab it), assigned (dispatched to its worker,
 * waiting for his confirmation), virtual (workers may ask for it), quote (open for quotes), then for
 * its worker accepted, setout, working, rejected (acceptance failed), checking (awaiting acceptance),
 * done, or lost (with the keyword of how it was lost).
 */
class OrderApi {

    static final String NO_ORDER = "13101001";
    static final String WRONG_STATE = "13101002";
    static final String NOT_YOURS = "13101003";
    static final String DEPOSIT_DUE = "13101004";
    static final String BAD_PICTURE = "13101005";
    static final String NEED_PICTURES = "13101006";
    static final String NO_SHIPMENT = "13101007";

    static final int PAGE_SIZE = 10;

    static void register(final Backend b) {
        final JsonObject seed = b.obj("orders");
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet()) {
            JsonObject o = f.getValue().getAsJsonObject();
            byte[] bytes = o.has("text") ? o.get("text").getAsString().getBytes(StandardCharsets.UTF_8)
                    : Base64.getMimeDecoder().decode(o.get("base64").getAsString());
            b.files.put(f.getKey(), new Backend.StoredFile(o.get("type").getAsString(), bytes));
        }
        final JsonArray list = seed.getAsJsonArray("list");

        b.route("order/workerOrderCount.do", r -> {
            String phone = phone(r);
            JsonObject w = r.worker();
            JsonObject out = new JsonObject();
            out.addProperty("djd_count", djd(b, list, phone, workArea(w), "3").size());
            out.addProperty("yjd_count", mine(list, phone, "yjd").size());
            out.addProperty("dys_count", mine(list, phone, "dys").size());
            return out;
        });

        b.route("order/getOrderAds.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                ad.addProperty("adPicUrl", r.url(ad.remove("picFile").getAsString()));
                ad.addProperty("adJumpUrl", r.url(ad.remove("page").getAsString()));
                out.add(ad);
            }
            return out;
        });

        b.route("order/djdOrderList.do", r -> {
            String phone = phone(r);
            List<JsonObject> all = djd(b, list, phone, r.str("areaCode"), r.str("areaLevel"));
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(r.need("page", "页码")));
            } catch (NumberFormatException e) {
                throw new Backend.Fail(Backend.PARAM, "页码格式不正确");
            }
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
                rows.add(row(b, r, all.get(i), phone));
            }
            JsonObject out = new JsonObject();
            out.add("data", rows);
            out.addProperty("page", page);
            out.addProperty("pageSize", PAGE_SIZE);
            out.addProperty("totalRecord", all.size());
            out.addProperty("totalPage", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            return out;
        });

        b.route("order/myOrderList.do", r -> {
            String phone = phone(r);
            String show = r.need("showPage", "订单类型");
            if (!show.matches("yjd|dys|ywc")) throw new Backend.Fail(Backend.PARAM, "订单类型不正确：" + show);
            return rows(b, r, mine(list, phone, show), phone);
        });

        b.route("order/orderList_bj.do", r -> rows(b, r, inState(list, "quote"), phone(r)));

        b.route("order/orderList_quote.do", r -> rows(b, r, inState(list, "open"), phone(r)));

        b.route("order/loseOrderList.do", r -> rows(b, r, mine(list, phone(r), "lost"), phone(r)));

        b.route("constants/getCoordinatesInfo.do", r -> {
            JsonObject o = order(list, r);
            JsonArray out = new JsonArray();
            if (!s(o, "lng").isEmpty()) {
                JsonObject c = new JsonObject();
                c.add("longitude", o.get("lng"));
                c.add("latitude", o.get("lat"));
                out.add(c);
            }
            return out;
        });

        b.route("workerDeposit/paymentDialog.do", r -> {
            String phone = phone(r);
            String busType = r.need("busType", "业务类型");
            if (!busType.matches("qd|zp|bj")) throw new Backend.Fail(Backend.PARAM, "业务类型不正确：" + busType);
            JsonObject o = order(list, r);
            JsonObject out = new JsonObject();
            out.addProperty("busType", busType);
            out.add("orderId", o.get("orderId"));
            out.add("storeName", o.get("store"));
            out.add("orderType", o.get("type"));
            out.add("orderAmount", o.get("price"));
            if ("bj".equals(busType)) {
                out.addProperty("isPay", "0");
                out.addProperty("dialogContent", s(o, "quoteNotice"));
            } else {
                out.addProperty("isPay", depositDue(b, o, phone) ? "1" : "0");
                out.addProperty("depositAmount", s(o, "deposit"));
                out.addProperty("dialogContent", depositDue(b, o, phone) ? "接此单需缴纳订单押金" + s(o, "deposit") + "元，订单验收合格后押金退还至您的账户。" : "");
            }
            return out;
        });

        b.route("order/orderGrab.do", r -> {
            String phone = phone(r);
            JsonObject w = r.worker();
            JsonObject o = order(list, r);
            JsonObject out = new JsonObject();
            if (!"1".equals(s(w, "flag"))) {
                out.addProperty("flag", "2");
                out.addProperty("message", "您的资料尚未完善，请先完善个人信息再抢单");
            } else if (!"open".equals(s(o, "state"))) {
                out.addProperty("flag", "1");
                out.addProperty("message", "手慢了，该订单已被其他师傅抢走");
            } else if (depositDue(b, o, phone)) {
                out.addProperty("flag", "1");
                out.addProperty("message", "请先缴纳订单押金" + s(o, "deposit") + "元");
            } else {
                o.addProperty("state", "accepted");
                o.addProperty("worker", phone);
                out.addProperty("flag", "0");
                out.addProperty("message", "恭喜您抢单成功，请按约定时间上门施工");
            }
            return out;
        });

        b.route("order/djd_affirmResult.do", r -> {
            String phone = phone(r);
            JsonObject o = order(list, r);
            String flag = r.need("flag", "确认结果");
            if (!"assigned".equals(s(o, "state")) || !phone.equals(s(o, "worker"))) {
                throw new Backend.Fail(WRONG_STATE, "该订单不在待您确认的状态");
            }
            if ("accept".equals(flag)) {
                if (depositDue(b, o, phone)) throw new Backend.Fail(DEPOSIT_DUE, "请先缴纳订单押金" + s(o, "deposit") + "元");
                o.addProperty("state", "accepted");
                return new Backend.Reply("已确认接单", null);
            } else if ("decline".equals(flag)) {
                o.addProperty("state", "lost");
                o.addProperty("lost", "已拒接");
                return new Backend.Reply("已拒绝接单", null);
            }
            throw new Backend.Fail(Backend.PARAM, "确认结果不正确：" + flag);
        });

        b.route("order/wantReceivingOrderFlag.do", r -> applied(order(list, r), phone(r)) ? "1" : "0");

        b.route("order/myWantReceivingOrder.do", r -> {
            String phone = phone(r);
            JsonObject o = order(list, r);
            if (!"virtual".equals(s(o, "state"))) throw new Backend.Fail(WRONG_STATE, "该订单已不能申请接单");
            if (applied(o, phone)) throw new Backend.Fail(WRONG_STATE, "您已申请过该订单，请等待客服确认");
            arr(o, "applicants").add(phone);
            return new Backend.Reply("申请成功", "接单申请已提交，请等待客服确认");
        });

        b.route("workerQuote/workerQuoteFlag.do", r -> quote(order(list, r), phone(r)) != null ? "1" : "0");

        b.route("order/submitOrderQuoteInfo.do", r -> {
            String phone = phone(r);
            JsonObject o = order(list, r);
            if (!"quote".equals(s(o, "state"))) throw new Backend.Fail(WRONG_STATE, "该订单已不在报价中");
            if (quote(o, phone) != null) throw new Backend.Fail(WRONG_STATE, "您已报过价，请等待客户确认");
            int people = number(r.need("workerNumber", "施工人数"), "施工人数", 1);
            int fee = number(r.need("laborFee", "人工费"), "人工费", 0);
            int days = number(r.need("constructDays", "施工天数"), "施工天数", 1);
            int total = people * fee * days;
            JsonArray items = new JsonArray();
            String json = r.str("workerQuoteOrderItemsDetail");
            if (json != null && !json.trim().isEmpty()) {
                for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
                    JsonObject it = e.getAsJsonObject();
                    String name = s(it, "remarks").trim();
                    if (name.isEmpty()) throw new Backend.Fail(Backend.PARAM, "请填写费用名称");
                    int amount = number(s(it, "quantity"), name, 0);
                    JsonObject keep = new JsonObject();
                    keep.addProperty("remarks", name);
                    keep.addProperty("quantity", amount);
                    items.add(keep);
                    total += amount;
                }
            }
            JsonObject q = new JsonObject();
            q.addProperty("workerNumber", people);
            q.addProperty("laborFee", fee);
            q.addProperty("constructDays", days);
            q.add("items", items);
            q.addProperty("total", total);
            if (!o.has("quotes")) o.add("quotes", new JsonObject());
            o.getAsJsonObject("quotes").add(phone, q);
            return new Backend.Reply("报价成功", null);
        });

        b.route("order/workerStartOrArrive.do", r -> {
            String phone = phone(r);
            JsonObject o = own(list, r, phone);
            String type = r.need("operationType", "操作类型");
            JsonObject at = coordinate(r);
            if ("start_off".equals(type)) {
                if (!"accepted".equals(s(o, "state"))) throw new Backend.Fail(WRONG_STATE, "订单当前不能出发");
                o.addProperty("state", "setout");
                o.add("startedAt", at);
                return new Backend.Reply("已出发", null);
            } else if ("arrive".equals(type)) {
                if (!"setout".equals(s(o, "state"))) throw new Backend.Fail(WRONG_STATE, "请先确认出发");
                o.addProperty("state", "working");
                o.add("arrivedAt", at);
                return new Backend.Reply("已到达", null);
            }
            throw new Backend.Fail(Backend.PARAM, "操作类型不正确：" + type);
        });

        b.route("worker/addWorkerCoordinate.do", r -> {
            JsonObject o = own(list, r, phone(r));
            JsonObject at = coordinate(r);
            if (s(at, "longitude").isEmpty()) throw new Backend.Fail(Backend.PARAM, "请填写经纬度");
            arr(o, "track").add(at);
            return null;
        });

        b.route("orderDetails/info.do", r -> detail(b, r, order(list, r), phone(r)));

        b.route("order/getByServiceUserInfo.do", r -> {
            order(list, r);
            JsonArray out = new JsonArray();
            out.add(seed.getAsJsonObject("service"));
            return out;
        });

        b.route("common/orderDetailShare.do", r -> {
            JsonObject o = order(list, r);
            String title = "【" + s(o, "type") + "】" + areaDesc(b, o) + "订单";
            String content = s(o, "address") + "，施工时间" + s(o, "start");
            if (!o.has("sharePage")) {
                String html = "<html><body><h3>" + title + "</h3><p>" + content + "</p><p>" + s(o, "remarks") + "</p></body></html>";
                o.addProperty("sharePage", b.storeFile("share.html", "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)));
            }
            JsonObject out = new JsonObject();
            out.add("orderId", o.get("orderId"));
            out.addProperty("title", title);
            out.addProperty("content", content);
            out.addProperty("jumpUrl", r.url(s(o, "sharePage")));
            out.addProperty("shareIcon", r.url("order-ad.png"));
            return out;
        });

        b.route("common/picUploadToOrder.do", r -> {
            Backend.Upload u = AccountApi.upload(r, "pic");
            return new Backend.Reply("上传成功", AccountApi.picInfo(r, b.storeFile(u.name, u.type, u.bytes)));
        });

        b.route("order/echoApplyPics.do", r -> {
            JsonObject o = own(list, r, phone(r));
            JsonArray out = new JsonArray();
            for (JsonElement e : arr(o, "accept")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject pic = new JsonObject();
                pic.add("picType", p.get("picType"));
                pic.addProperty("ossUrl", r.url(s(p, "fileId")));
                pic.add("fileId", p.get("fileId"));
                pic.add("delFileId", p.get("fileId"));
                pic.add("status", p.get("status"));
                pic.add("orderId", o.get("orderId"));
                pic.addProperty("remarks", s(p, "remarks"));
                out.add(pic);
            }
            return out;
        });

        b.route("order/addApplyCAAPic.do", r -> {
            JsonObject o = own(list, r, phone(r));
            if (!s(o, "state").matches("working|rejected|checking")) throw new Backend.Fail(WRONG_STATE, "订单当前不能上传验收图片");
            addPictures(b, o, r.need("orderApplyEntitiesJson", "验收图片"));
            return new Backend.Reply("图片提交成功", null);
        });

        b.route("order/deleteTheOrderBadApplyPic.do", r -> {
            JsonObject o = own(list, r, phone(r));
            String fileId = r.need("fileId", "图片");
            JsonArray pics = arr(o, "accept");
            for (JsonElement e : pics) {
                if (fileId.equals(s(e.getAsJsonObject(), "fileId"))) {
                    if (!"2".equals(s(e.getAsJsonObject(), "status"))) throw new Backend.Fail(BAD_PICTURE, "只能删除验收不合格的图片");
                    pics.remove(e);
                    return new Backend.Reply("删除成功", null);
                }
            }
            throw new Backend.Fail(BAD_PICTURE, "图片不存在");
        });

        b.route("order/applyCAA_single.do", r -> {
            applyAcceptance(own(list, r, phone(r)));
            return new Backend.Reply("申请验收成功", null);
        });

        b.route("order/applyCAA.do", r -> {
            JsonObject o = own(list, r, phone(r));
            if (!s(o, "state").matches("working|rejected")) throw new Backend.Fail(WRONG_STATE, "订单当前不能申请验收");
            addPictures(b, o, r.need("orderApplyEntitiesJson", "验收图片"));
            applyAcceptance(o);
            return new Backend.Reply("申请验收成功", null);
        });

        b.route("order/orderIsHjSendBack.do", r -> {
            JsonObject o = own(list, r, phone(r));
            return o.has("returnPart") && o.get("returnPart").getAsBoolean() && !o.has("sendBack") ? "1" : "0";
        });

        b.route("constants/getCompanyList.do", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("companies")) {
                JsonObject c = new JsonObject();
                c.add("expCode", e.getAsJsonArray().get(0));
                c.add("expName", e.getAsJsonArray().get(1));
                c.addProperty("iconUrl", "");
                out.add(c);
            }
            return out;
        });

        b.route("worker/hjSendBack.do", r -> {
            JsonObject o = own(list, r, phone(r));
            if (!o.has("returnPart") || !o.get("returnPart").getAsBoolean()) throw new Backend.Fail(WRONG_STATE, "该订单无需寄回坏件");
            if (o.has("sendBack")) throw new Backend.Fail(WRONG_STATE, "该订单的坏件已寄出");
            String code = r.need("expCode", "快递公司");
            String name = null;
            for (JsonElement e : seed.getAsJsonArray("companies")) {
                if (code.equals(e.getAsJsonArray().get(0).getAsString())) name = e.getAsJsonArray().get(1).getAsString();
            }
            if (name == null) throw new Backend.Fail(Backend.PARAM, "快递公司不存在：" + code);
            if ("OTHER".equals(code)) name = r.need("otherExpName", "其他快递公司名称");
            String no = r.need("expNo", "快递单号");
            if (!no.matches("[A-Za-z0-9]{6,30}")) throw new Backend.Fail(Backend.PARAM, "快递单号格式不正确");
            JsonObject shipments = seed.getAsJsonObject("shipments");
            if (shipments.has(no)) throw new Backend.Fail(Backend.PARAM, "该快递单号已被使用");
            JsonObject send = new JsonObject();
            send.addProperty("expCode", code);
            send.addProperty("expName", name);
            send.addProperty("expNo", no);
            o.add("sendBack", send);
            JsonObject ship = new JsonObject();
            ship.addProperty("expCode", code);
            ship.addProperty("expName", name);
            ship.addProperty("state", "待揽收");
            JsonArray traces = new JsonArray();
            JsonArray first = new JsonArray();
            first.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            first.add("师傅已寄出坏件（订单" + s(o, "orderId") + "），等待快递员揽收");
            traces.add(first);
            ship.add("traces", traces);
            shipments.add(no, ship);
            return new Backend.Reply("邮寄成功", null);
        });

        b.route("constants/queryExpress.do", r -> {
            String id = r.need("expressId", "快递单号");
            JsonObject ship = seed.getAsJsonObject("shipments").getAsJsonObject(id);
            if (ship == null) throw new Backend.Fail(NO_SHIPMENT, "未查到该快递单的物流信息");
            JsonObject out = new JsonObject();
            out.addProperty("LogisticCode", id);
            out.add("ShipperCode", ship.get("expCode"));
            out.add("ShipperName", ship.get("expName"));
            out.add("State", ship.get("state"));
            out.addProperty("iconUrl", "");
            out.addProperty("Success", "true");
            JsonArray traces = new JsonArray();
            JsonArray seen = ship.getAsJsonArray("traces");
            for (int i = seen.size() - 1; i >= 0; i--) {
                JsonObject t = new JsonObject();
                t.add("AcceptTime", seen.get(i).getAsJsonArray().get(0));
                t.add("AcceptStation", seen.get(i).getAsJsonArray().get(1));
                traces.add(t);
            }
            out.add("Traces", traces);
            return out;
        });
    }

    // ---------------------------------------------------------------- lists

    /** Tab 0: open orders, orders dispatched to this worker, virtual orders he has not asked for; by area. */
    static List<JsonObject> djd(Backend b, JsonArray list, String phone, String areaCode, String level) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String state = s(o, "state");
            boolean shown = "open".equals(state) || ("assigned".equals(state) && phone.equals(s(o, "worker")))
                    || ("virtual".equals(state) && !applied(o, phone));
            if (shown && inArea(b, o, areaCode, level)) out.add(o);
        }
        return out;
    }

    /** This worker's orders of a list: yjd (on his hands), dys (awaiting acceptance), ywc (done), lost. */
    static List<JsonObject> mine(JsonArray list, String phone, String show) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            String state = s(o, "state");
            boolean his = phone.equals(s(o, "worker"));
            boolean in;
            if ("yjd".equals(show)) {
                in = (his && state.matches("accepted|setout|working|rejected")) || ("virtual".equals(state) && applied(o, phone));
            } else if ("dys".equals(show)) {
                in = his && "checking".equals(state);
            } else if ("ywc".equals(show)) {
                in = his && "done".equals(state);
            } else {
                in = his && "lost".equals(state);
            }
            if (in) out.add(o);
        }
        return out;
    }

    static List<JsonObject> inState(JsonArray list, String state) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list) {
            if (state.equals(s(e.getAsJsonObject(), "state"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static JsonArray rows(Backend b, Backend.Req r, List<JsonObject> orders, String phone) {
        JsonArray out = new JsonArray();
        for (JsonObject o : orders) out.add(row(b, r, o, phone));
        return out;
    }

    static boolean inArea(Backend b, JsonObject o, String code, String level) {
        if (code == null || code.isEmpty()) return true;
        JsonObject district = AccountApi.area(b, s(o, "area"));
        if (district == null) return false;
        JsonObject city = AccountApi.area(b, district.get("parent").getAsString());
        String want = "1".equals(level) ? (city == null ? "" : city.get("parent").getAsString())
                : "2".equals(level) ? district.get("parent").getAsString() : s(o, "area");
        return code.equals(want);
    }

    /** The area the app filters tab 0 by at first (worker/getWorkerAreaInfo.do). */
    static String workArea(JsonObject w) {
        if (w.has("workArea")) return w.get("workArea").getAsString();
        if (w.has("skill") && w.getAsJsonObject("skill").getAsJsonArray("areas").size() > 0) {
            return w.getAsJsonObject("skill").getAsJsonArray("areas").get(0).getAsString();
        }
        return null;
    }

    /** The word on a row: its button or badge for this worker. */
    static String keyword(JsonObject o, String phone) {
        switch (s(o, "state")) {
            case "open": return "去抢单";
            case "assigned": return "确认接单";
            case "virtual": return applied(o, phone) ? "待确认" : "我要接单";
            case "quote": return quote(o, phone) != null ? "待确定" : "待报价";
            case "accepted": return "我已出发";
            case "setout": return "我已到达";
            case "working": return "施工中";
            case "rejected": return "验收不合格";
            case "checking": return "待验收";
            case "done": return "已完成";
            default: return s(o, "lost");
        }
    }

    /** OrderBean of a list row. */
    static JsonObject row(Backend b, Backend.Req r, JsonObject o, String phone) {
        JsonObject row = new JsonObject();
        row.add("orderId", o.get("orderId"));
        row.addProperty("jumpKeyword", keyword(o, phone));
        row.addProperty("orderFlag", "assigned".equals(s(o, "state")) ? 1 : 0);
        row.add("typeName", o.get("type"));
        row.addProperty("areaDesc", areaDesc(b, o));
        row.add("workAddress", o.get("address"));
        row.add("storeName", o.get("store"));
        row.addProperty("remarks", s(o, "remarks"));
        row.add("workStartTime", o.get("start"));
        row.add("dayOrNight", o.get("shift"));
        JsonObject q = quote(o, phone);
        String price = q != null ? q.get("total").getAsString() + ".00" : s(o, "price");
        row.addProperty("workerTotalPrice", price.isEmpty() ? "" : "¥" + price);
        row.addProperty("expressId", o.has("sendBack") ? s(o.getAsJsonObject("sendBack"), "expNo") : "");
        JsonObject district = AccountApi.area(b, s(o, "area"));
        JsonObject weather = district == null ? null : b.obj("orders").getAsJsonObject("weather").getAsJsonObject(district.get("parent").getAsString());
        if (weather != null) {
            JsonObject wt = new JsonObject();
            wt.add("cityName", AccountApi.area(b, district.get("parent").getAsString()).get("name"));
            wt.add("searchDate", o.get("start"));
            wt.addProperty("iconUrl", r.url(s(weather, "icon")));
            wt.add("temperature", weather.get("temperature"));
            wt.add("info", weather.get("info"));
            row.add("weather", wt);
        }
        JsonArray pics = new JsonArray();
        for (JsonElement e : arr(o, "pics")) {
            JsonObject p = new JsonObject();
            p.addProperty("smallPicUrl", r.url(e.getAsString()));
            p.addProperty("originPicUrl", r.url(e.getAsString()));
            pics.add(p);
        }
        row.add("picList", pics);
        return row;
    }

    // ---------------------------------------------------------------- detail

    /** The detail's status code for this worker. */
    static String status(JsonObject o, String phone) {
        String state = s(o, "state");
        if (o.has("worker") && !phone.equals(s(o, "worker"))) return "lose_detail";
        switch (state) {
            case "open": return "qd_detail";
            case "assigned": return "djd_detail";
            case "virtual": return "djd_detail_fake";
            case "quote": return "bj_detail";
            case "accepted": return "yjd_detail_cf";
            case "setout": return "yjd_detail_dd";
            case "working": return "yjd_detail";
            case "rejected": return "second_ys_detail";
            case "checking": return "dys_detail";
            case "done": return "over_detail";
            default: return "lose_detail";
        }
    }

    static JsonObject detail(Backend b, Backend.Req r, JsonObject o, String phone) {
        JsonObject out = new JsonObject();
        out.addProperty("orderStatus", status(o, phone));
        JsonObject base = new JsonObject();
        base.add("orderId", o.get("orderId"));
        base.addProperty("workAddress", s(o, "address") + "  " + s(o, "store"));
        base.addProperty("provinceCityArea", areaDesc(b, o));
        base.addProperty("remarks", s(o, "remarks"));
        base.add("orderType", o.get("type"));
        JsonArray site = new JsonArray();
        for (JsonElement e : arr(o, "pics")) {
            JsonObject p = new JsonObject();
            p.addProperty("bigUrl", r.url(e.getAsString()));
            p.addProperty("smallPic", r.url(e.getAsString()));
            site.add(p);
        }
        base.add("orderDetailWorksitePictures", site);
        out.add("baseOrder", base);
        JsonObject time = new JsonObject();
        time.add("work_start_time", o.get("start"));
        time.add("dayOrNight", o.get("shift"));
        out.add("constructTime", time);
        out.add("priceInfo", priceInfo(o, phone));
        JsonObject attr = new JsonObject();
        JsonArray principal = arr(o, "principal");
        attr.addProperty("localPrincipalName", principal.size() > 0 ? principal.get(0).getAsString() : "");
        attr.addProperty("localPrincipalTel", principal.size() > 1 ? principal.get(1).getAsString() : "");
        JsonArray attrs = new JsonArray();
        for (JsonElement e : arr(o, "attrs")) {
            JsonObject a = new JsonObject();
            a.add("name", e.getAsJsonArray().get(0));
            a.add("value", e.getAsJsonArray().get(1));
            attrs.add(a);
        }
        attr.add("orderAttribute", attrs);
        out.add("attributeOrder", attr);
        JsonArray graph = new JsonArray();
        for (JsonElement e : arr(o, "graph")) {
            JsonObject g = new JsonObject();
            g.addProperty("bigUrl", r.url(e.getAsJsonArray().get(0).getAsString()));
            g.addProperty("smallPic", r.url(e.getAsJsonArray().get(0).getAsString()));
            g.add("picName", e.getAsJsonArray().get(1));
            graph.add(g);
        }
        out.add("orderGraph", graph);
        if (phone.equals(s(o, "worker")) && (arr(o, "accept").size() > 0 || o.has("sendBack") || o.has("reason"))) {
            JsonObject acc = new JsonObject();
            acc.addProperty("notAcceptanceReason", "rejected".equals(s(o, "state")) ? s(o, "reason") : "");
            if (o.has("sendBack")) {
                JsonObject ex = new JsonObject();
                ex.add("expressOrderId", o.getAsJsonObject("sendBack").get("expNo"));
                ex.add("expressCompanyName", o.getAsJsonObject("sendBack").get("expName"));
                acc.add("expressInfoMap", ex);
            }
            JsonArray pics = new JsonArray();
            for (JsonElement e : arr(o, "accept")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject pic = new JsonObject();
                pic.add("picType", p.get("picType"));
                pic.addProperty("bigPic", r.url(s(p, "fileId")));
                pic.add("status", p.get("status"));
                pic.add("orderId", o.get("orderId"));
                pic.addProperty("remarks", s(p, "remarks"));
                pics.add(pic);
            }
            acc.add("acceptanceBeanInOrderDetailPages", pics);
            out.add("acceptanceInfo", acc);
        }
        return out;
    }

    /** The price and its lines: the worker's own quote, else the order's items; the last line is the total. */
    static JsonObject priceInfo(JsonObject o, String phone) {
        JsonObject out = new JsonObject();
        JsonArray lines = new JsonArray();
        JsonObject q = quote(o, phone);
        String total;
        if (q != null) {
            int fee = q.get("laborFee").getAsInt(), people = q.get("workerNumber").getAsInt(), days = q.get("constructDays").getAsInt();
            lines.add(line("人工费", fee + "元×" + people + "人×" + days + "天", String.valueOf(fee * people * days)));
            for (JsonElement e : q.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                lines.add(line(s(it, "remarks"), s(it, "quantity") + "元", s(it, "quantity")));
            }
            total = q.get("total").getAsString() + ".00";
        } else {
            for (JsonElement e : arr(o, "items")) {
                JsonArray it = e.getAsJsonArray();
                lines.add(line(it.get(0).getAsString(), it.get(1).getAsString(), it.get(2).getAsString()));
            }
            total = s(o, "price");
        }
        if (lines.size() > 0) lines.add(line("合计", "", total));
        out.addProperty("totalPrice", total.isEmpty() ? "" : "¥" + total);
        out.add("orderQuotedItemDetails", lines);
        return out;
    }

    static JsonObject line(String name, String quantity, String price) {
        JsonObject l = new JsonObject();
        l.addProperty("name", name);
        l.addProperty("origin_quantity", quantity);
        l.addProperty("quoted_price", price);
        l.addProperty("remarks", "");
        return l;
    }

    // ---------------------------------------------------------------- acceptance

    /** Attaches the uploaded pictures of orderApplyEntitiesJson; one already attached is kept once. */
    static void addPictures(Backend b, JsonObject o, String json) {
        JsonArray in;
        try {
            in = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Backend.Fail(Backend.PARAM, "验收图片格式不正确");
        }
        JsonArray pics = arr(o, "accept");
        for (JsonElement e : in) {
            JsonObject p = e.getAsJsonObject();
            String fileId = s(p, "fileId");
            int type;
            try {
                type = Integer.parseInt(s(p, "picType"));
            } catch (NumberFormatException ex) {
                type = -1;
            }
            if (type != 1 && type != 2 && type != 3 && type != 4 && type != 9) throw new Backend.Fail(BAD_PICTURE, "图片类型不正确");
            if (fileId.isEmpty() || b.file(fileId) == null) throw new Backend.Fail(BAD_PICTURE, "图片不存在，请重新上传");
            if (!s(p, "ossUrl").endsWith("/files/" + fileId)) throw new Backend.Fail(BAD_PICTURE, "图片地址与图片不符，请重新上传");
            boolean known = false;
            for (JsonElement k : pics) known |= fileId.equals(s(k.getAsJsonObject(), "fileId"));
            if (known) continue;
            JsonObject keep = new JsonObject();
            keep.addProperty("picType", type);
            keep.addProperty("fileId", fileId);
            keep.addProperty("status", "1");
            keep.addProperty("remarks", s(p, "remarks"));
            pics.add(keep);
        }
    }

    /** Working or rejected, with completion and acceptance-form pictures and no rejected one left: to awaiting acceptance. */
    static void applyAcceptance(JsonObject o) {
        if (!s(o, "state").matches("working|rejected")) throw new Backend.Fail(WRONG_STATE, "订单当前不能申请验收");
        boolean done = false, form = false;
        for (JsonElement e : arr(o, "accept")) {
            JsonObject p = e.getAsJsonObject();
            if ("2".equals(s(p, "status"))) throw new Backend.Fail(NEED_PICTURES, "请删除不合格的图片并重新上传");
            done |= p.get("picType").getAsInt() == 3;
            form |= p.get("picType").getAsInt() == 4;
        }
        if (!done || !form) throw new Backend.Fail(NEED_PICTURES, "请上传施工完成图片和验收单后再申请验收");
        o.addProperty("state", "checking");
        o.remove("reason");
    }

    // ---------------------------------------------------------------- helpers

    static String phone(Backend.Req r) {
        return r.worker().get("telephone").getAsString();
    }

    static JsonObject order(JsonArray list, Backend.Req r) {
        String id = r.need("orderId", "订单编号");
        for (JsonElement e : list) {
            if (id.equals(s(e.getAsJsonObject(), "orderId"))) return e.getAsJsonObject();
        }
        throw new Backend.Fail(NO_ORDER, "订单不存在：" + id);
    }

    /** An order of this worker's. */
    static JsonObject own(JsonArray list, Backend.Req r, String phone) {
        JsonObject o = order(list, r);
        if (!phone.equals(s(o, "worker"))) throw new Backend.Fail(NOT_YOURS, "这不是您的订单");
        return o;
    }

    /** The order asks a deposit that this worker has not paid (paid: in depositPaid, or among his deposits under "user"). */
    static boolean depositDue(Backend b, JsonObject o, String phone) {
        String deposit = s(o, "deposit");
        if (deposit.isEmpty() || Double.parseDouble(deposit) <= 0) return false;
        for (JsonElement e : arr(o, "depositPaid")) if (phone.equals(e.getAsString())) return false;
        JsonObject workers = b.obj("user").getAsJsonObject("workers");
        JsonObject mine = workers == null ? null : workers.getAsJsonObject(phone);
        if (mine != null && mine.has("deposits")) {
            for (JsonElement e : mine.getAsJsonArray("deposits")) if (s(o, "orderId").equals(s(e.getAsJsonObject(), "orderId"))) return false;
        }
        return true;
    }

    static boolean applied(JsonObject o, String phone) {
        for (JsonElement e : arr(o, "applicants")) if (phone.equals(e.getAsString())) return true;
        return false;
    }

    static JsonObject quote(JsonObject o, String phone) {
        return o.has("quotes") ? o.getAsJsonObject("quotes").getAsJsonObject(phone) : null;
    }

    static JsonObject coordinate(Backend.Req r) {
        JsonObject at = new JsonObject();
        at.addProperty("longitude", r.str("longitude") == null ? "" : r.str("longitude"));
        at.addProperty("latitude", r.str("latitude") == null ? "" : r.str("latitude"));
        at.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return at;
    }

    static int number(String v, String what, int min) {
        try {
            int n = Integer.parseInt(v.trim());
            if (n >= min) return n;
        } catch (NumberFormatException e) {
            // not a number: the failure below
        }
        throw new Backend.Fail(Backend.PARAM, what + "须为不小于" + min + "的整数");
    }

    static String areaDesc(Backend b, JsonObject o) {
        JsonObject district = AccountApi.area(b, s(o, "area"));
        if (district == null) return "";
        JsonObject city = AccountApi.area(b, district.get("parent").getAsString());
        return (city == null ? "" : city.get("name").getAsString()) + district.get("name").getAsString();
    }

    /** The array under key, created empty when missing. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
