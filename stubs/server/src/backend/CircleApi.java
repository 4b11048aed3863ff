package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Worker circle, skill-up and visit statistics: the circle's ads, the total and month rankings,
 * construction news (paged, newest first), skill videos with their play counts, skill exams scored
 * against the stored answers, and visit records.
 * Data: top-level "circle" (ads, ranking, news, campaign, files) and "skillUp" (videos, exams,
 * passScore, files) of data.json; visits and exam records are kept in them for the run.
 */
class CircleApi {

    static final String NO_SUCH_VIDEO = "13101001";
    static final String NO_SUCH_EXAM = "13102001";
    static final String EXAM_INCOMPLETE = "13102002";
    static final String NO_SUCH_VISIT_TYPE = "13103001";

    /** Ranking rows on the circle tab; the detail screens get the whole list. */
    static final int TAB_RANKS = 3;
    static final int NEWS_PAGE_SIZE = 10;

    static void register(final Backend b) {
        final JsonObject circle = b.obj("circle");
        final JsonObject skillUp = b.obj("skillUp");
        final Map<String, String> fileIds = new HashMap<>();
        storeFiles(b, circle, fileIds);
        storeFiles(b, skillUp, fileIds);

        b.route("workerCircle/getWorkerCircleInfo.do", r -> {
            r.worker();
            JsonArray ads = new JsonArray();
            for (JsonElement e : circle.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                ad.addProperty("adPicUrl", r.url(fileIds.get(ad.remove("pic").getAsString())));
                if (ad.has("page")) ad.addProperty("adJumpUrl", r.url(fileIds.get(ad.remove("page").getAsString())));
                ads.add(ad);
            }
            JsonObject out = new JsonObject();
            out.add("adList", ads);
            out.add("mainRanking", ranks(r, circle, "completeOrderNumber", TAB_RANKS, fileIds));
            out.add("monthRanking", ranks(r, circle, "monthOrderNumber", TAB_RANKS, fileIds));
            return out;
        });

        b.route("workerCircle/mainRankingListDetail.do", r -> rankInfo(r, circle, "completeOrderNumber", fileIds));
        b.route("workerCircle/currentMonthRankingListDetail.do", r -> rankInfo(r, circle, "monthOrderNumber", fileIds));

        b.route("workerCircle/getNewestConstructNews.do", r -> {
            r.worker();
            int page = page(r.str("pageNumber"));
            List<JsonObject> news = list(circle.getAsJsonArray("news"));
            Collections.sort(news, (x, y) -> y.get("date").getAsString().compareTo(x.get("date").getAsString()));
            JsonArray rows = new JsonArray();
            for (int i = (page - 1) * NEWS_PAGE_SIZE; i < Math.min(news.size(), page * NEWS_PAGE_SIZE); i++) {
                JsonObject n = news.get(i);
                JsonObject w = rankEntry(circle, n.get("workerId").getAsString());
                JsonObject o = new JsonObject();
                o.add("orderId", n.get("orderId"));
                o.add("orderType", n.get("orderType"));
                o.add("workAddress", n.get("workAddress"));
                o.add("workerId", n.get("workerId"));
                o.addProperty("workerName", name(r.b, w));
                o.addProperty("iconUrl", r.url(fileIds.get(w.get("icon").getAsString())));
                o.add("wellFeedback", w.get("wellFeedback"));
                o.addProperty("workerCompleteOrderNumbers", w.get("completeOrderNumber").getAsString());
                JsonArray pics = new JsonArray();
                for (JsonElement p : n.getAsJsonArray("pictures")) {
                    JsonObject pic = new JsonObject();
                    pic.addProperty("smallPicUrl", r.url(fileIds.get(p.getAsString())));
                    pic.addProperty("bigPicUrl", r.url(fileIds.get(p.getAsString())));
                    pics.add(pic);
                }
                o.add("contendOrderWorksitePictures", pics);
                rows.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("page", page);
            out.addProperty("pageSize", NEWS_PAGE_SIZE);
            out.addProperty("totalCount", news.size());
            out.add("data", rows);
            return out;
        });

        b.route("workerSkill/videoList.do", r -> {
            r.worker();
            String type = skillType(r, skillUp);
            List<JsonObject> videos = new ArrayList<>();
            for (JsonObject v : list(skillUp.getAsJsonArray("videos"))) {
                if (type.equals(v.get("skillType").getAsString())) videos.add(v);
            }
            Collections.sort(videos, (x, y) -> y.get("updateDate").getAsString().compareTo(x.get("updateDate").getAsString()));
            JsonArray rows = new JsonArray();
            for (JsonObject v : videos) {
                JsonObject o = new JsonObject();
                o.add("videoId", v.get("videoId"));
                o.add("videoTitle", v.get("videoTitle"));
                o.add("updateDate", v.get("updateDate"));
                o.addProperty("playAmount", v.get("playAmount").getAsString());
                o.addProperty("logoUrl", r.url(fileIds.get(v.get("logo").getAsString())));
                o.addProperty("videoUrl", r.url(fileIds.get(v.get("video").getAsString())));
                rows.add(o);
            }
            JsonObject out = new JsonObject();
            out.addProperty("page", 1);
            out.addProperty("pageSize", rows.size());
            out.add("data", rows);
            return out;
        });

        b.route("workerSkill/videoVisit.do", r -> {
            r.worker();
            String id = r.need("video_id", "视频");
            for (JsonObject v : list(skillUp.getAsJsonArray("videos"))) {
                if (id.equals(v.get("videoId").getAsString())) {
                    v.addProperty("playAmount", v.get("playAmount").getAsInt() + 1);
                    return null;
                }
            }
            throw new Backend.Fail(NO_SUCH_VIDEO, "视频不存在");
        });

        b.route("workerSkill/skillExamine.do", r -> {
            r.worker();
            JsonArray out = new JsonArray();
            for (JsonObject q : list(skillUp.getAsJsonObject("exams").getAsJsonArray(skillType(r, skillUp)))) {
                JsonObject o = new JsonObject();
                o.add("id", q.get("id"));
                o.add("title", q.get("title"));
                JsonArray options = new JsonArray();
                JsonArray stems = q.getAsJsonArray("options");
                for (int i = 0; i < stems.size(); i++) {
                    JsonObject opt = new JsonObject();
                    opt.addProperty("optionType", String.valueOf((char) ('A' + i)));
                    opt.add("stemText", stems.get(i));
                    options.add(opt);
                }
                o.add("optionList", options);
                out.add(o);
            }
            return out;
        });

        b.route("workerSkill/skillExamineSubmit.do", r -> {
            JsonObject w = r.worker();
            Map<String, String> chosen = new HashMap<>();
            try {
                for (JsonElement e : JsonParser.parseString(r.need("selDataJson", "答案")).getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    chosen.put(a.get("queId").getAsString(), a.has("optionType") && !a.get("optionType").isJsonNull() ? a.get("optionType").getAsString() : "");
                }
            } catch (RuntimeException e) {
                throw new Backend.Fail(Backend.PARAM, "答案格式不正确");
            }
            String type = null;
            for (Map.Entry<String, JsonElement> set : skillUp.getAsJsonObject("exams").entrySet()) {
                for (JsonObject q : list(set.getValue().getAsJsonArray())) {
                    if (chosen.containsKey(q.get("id").getAsString())) type = set.getKey();
                }
            }
            if (type == null) throw new Backend.Fail(NO_SUCH_EXAM, "试题不存在");
            List<JsonObject> questions = list(skillUp.getAsJsonObject("exams").getAsJsonArray(type));
            if (chosen.size() != questions.size()) throw new Backend.Fail(EXAM_INCOMPLETE, "请答完全部试题后提交");
            int right = 0;
            StringBuilder explain = new StringBuilder();
            for (int i = 0; i < questions.size(); i++) {
                JsonObject q = questions.get(i);
                String answer = q.get("answer").getAsString(), mine = chosen.get(q.get("id").getAsString());
                if (mine == null) throw new Backend.Fail(EXAM_INCOMPLETE, "请答完全部试题后提交");
                if (answer.equals(mine)) right++;
                if (explain.length() > 0) explain.append('\n');
                explain.append(i + 1).append("、正确答案").append(answer).append(answer.equals(mine) ? "（答对）" : "（您选" + (mine.isEmpty() ? "无" : mine) + "）")
                        .append("：").append(q.get("explain").getAsString());
            }
            int score = Math.round(right * 100f / questions.size());
            boolean passed = score >= skillUp.get("passScore").getAsInt();
            JsonObject record = new JsonObject();
            record.add("telephone", w.get("telephone"));
            record.addProperty("skillType", type);
            record.addProperty("score", score);
            record.addProperty("passed", passed);
            record.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            array(skillUp, "records").add(record);
            JsonObject out = new JsonObject();
            out.addProperty("score", score);
            out.addProperty("examineResultCode", passed ? 1 : 0);
            out.addProperty("examineResultMsg", passed ? "恭喜您，考核通过" : "很遗憾，考核未通过（" + skillUp.get("passScore").getAsInt() + "分及格）");
            out.addProperty("explain", explain.toString());
            return out;
        });

        b.route("common/visitStatistics.do", r -> {
            String type = r.need("bus_type", "统计类型");
            String content = r.str("bus_content");
            String url;
            if ("10".equals(type)) {
                url = "";
            } else if ("11".equals(type)) {
                url = r.url(fileIds.get(circle.getAsJsonObject("campaign").get("page").getAsString()));
            } else {
                throw new Backend.Fail(NO_SUCH_VISIT_TYPE, "未知的统计类型：" + type);
            }
            JsonObject w = r.workerOrNull();
            JsonObject visit = new JsonObject();
            visit.addProperty("telephone", w == null ? "" : w.get("telephone").getAsString());
            visit.addProperty("bus_type", type);
            visit.addProperty("bus_content", content == null ? "" : content);
            visit.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            array(circle, "visits").add(visit);
            return url;
        });
    }

    /** Stores the key's "files" ({name: {type, text|base64}}) and remembers name -> file id. */
    private static void storeFiles(Backend b, JsonObject area, Map<String, String> ids) {
        if (!area.has("files")) return;
        for (Map.Entry<String, JsonElement> f : area.getAsJsonObject("files").entrySet()) {
            JsonObject o = f.getValue().getAsJsonObject();
            byte[] bytes = o.has("text") ? o.get("text").getAsString().getBytes(StandardCharsets.UTF_8)
                    : Base64.getMimeDecoder().decode(o.get("base64").getAsString());
            ids.put(f.getKey(), b.storeFile(f.getKey(), o.get("type").getAsString(), bytes));
        }
    }

    /** The ranking entries ordered by the count field, most first (ties by workerId). */
    private static List<JsonObject> sorted(JsonObject circle, final String field) {
        List<JsonObject> all = list(circle.getAsJsonArray("ranking"));
        Collections.sort(all, (x, y) -> {
            int c = Integer.compare(y.get(field).getAsInt(), x.get(field).getAsInt());
            return c != 0 ? c : x.get("workerId").getAsString().compareTo(y.get("workerId").getAsString());
        });
        return all;
    }

    /** WorkerCircle.Ranking rows, at most max of them. */
    private static JsonArray ranks(Backend.Req r, JsonObject circle, String field, int max, Map<String, String> ids) {
        JsonArray out = new JsonArray();
        for (JsonObject e : sorted(circle, field)) {
            if (out.size() == max) break;
            JsonObject o = new JsonObject();
            o.add("workerId", e.get("workerId"));
            o.addProperty("workerName", name(r.b, e));
            o.addProperty("completeOrderNumber", e.get(field).getAsString());
            o.add("wellFeedback", e.get("wellFeedback"));
            o.addProperty("workerIcon", r.url(ids.get(e.get("icon").getAsString())));
            out.add(o);
        }
        return out;
    }

    /** RankInfo.data: the whole ranking and the caller's own entry and place. */
    private static JsonObject rankInfo(Backend.Req r, JsonObject circle, String field, Map<String, String> ids) {
        JsonObject w = r.worker();
        String phone = w.get("telephone").getAsString();
        List<JsonObject> all = sorted(circle, field);
        JsonArray list = new JsonArray();
        JsonObject me = null;
        int myPlace = 0;
        for (int i = 0; i < all.size(); i++) {
            JsonObject e = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("rankNum", i + 1);
            o.add("workerId", e.get("workerId"));
            o.addProperty("workerName", name(r.b, e));
            o.addProperty("completeOrderNumber", e.get(field).getAsString());
            o.add("cityName", e.get("cityName"));
            o.addProperty("workerIcon", r.url(ids.get(e.get("icon").getAsString())));
            list.add(o);
            if (phone.equals(e.get("telephone").getAsString())) {
                me = o;
                myPlace = i + 1;
            }
        }
        JsonObject my = new JsonObject();
        if (me != null) {
            my.add("workerName", me.get("workerName"));
            my.add("completeOrderNumber", me.get("completeOrderNumber"));
            my.addProperty("myRanking", String.valueOf(myPlace));
            my.add("cityName", me.get("cityName"));
            my.add("workerIcon", me.get("workerIcon"));
        } else {
            my.add("workerName", w.get("workerName"));
            my.addProperty("completeOrderNumber", "0");
            my.addProperty("myRanking", String.valueOf(all.size() + 1));
            my.addProperty("cityName", "");
            my.addProperty("workerIcon", r.url(w.get("photoId").getAsString()));
        }
        JsonObject out = new JsonObject();
        out.add("rankList", list);
        out.add("myInfo", my);
        return out;
    }

    /** The registered worker's own name for a ranking entry of theirs, else the entry's name. */
    private static String name(Backend b, JsonObject entry) {
        JsonObject w = b.worker(entry.get("telephone").getAsString());
        return w != null && !w.get("workerName").getAsString().isEmpty() ? w.get("workerName").getAsString() : entry.get("workerName").getAsString();
    }

    private static JsonObject rankEntry(JsonObject circle, String workerId) {
        for (JsonObject e : list(circle.getAsJsonArray("ranking"))) {
            if (workerId.equals(e.get("workerId").getAsString())) return e;
        }
        throw new IllegalStateException("no ranking entry " + workerId);
    }

    private static String skillType(Backend.Req r, JsonObject skillUp) {
        String type = r.need("skillType", "技能类型");
        if (!skillUp.getAsJsonObject("exams").has(type)) throw new Backend.Fail(Backend.PARAM, "技能类型不存在：" + type);
        return type;
    }

    private static int page(String s) {
        try {
            return s == null || s.isEmpty() ? 1 : Math.max(1, Integer.parseInt(s.trim()));
        } catch (NumberFormatException e) {
            throw new Backend.Fail(Backend.PARAM, "页码不正确");
        }
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }
}
