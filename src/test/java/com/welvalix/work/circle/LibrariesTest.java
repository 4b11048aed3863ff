/*
 * Tests the com.cylalix.interfaces encryption helpers and the http package against a TestBackend,
 * posting with TestBackend.post instead of going through app screens. InterfaceRequester keeps its
 * state between calls: init installs a Gson-backed parser, exchange sets up a session key, and
 * call only works once that key is active. The second test then makes the server lose the key and
 * checks both the 914 reply and recovery through a new exchange. The last test uses
 * AsyncHttpClient with a TextHttpResponseHandler on a plain JSON body and checks HttpCode's
 * failure messages.
 */
package com.welvalix.work.circle;

import com.cylalix.interfaces.entity.InterfaceHead;
import com.cylalix.interfaces.entity.RequestMessage;
import com.cylalix.interfaces.entity.ResponseMessage;
import com.cylalix.interfaces.parser.JsonParser;
import com.cylalix.interfaces.util.InterfaceRequester;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.welvalix.work.Phone;
import com.welvalix.work.TestBackend;
import com.welvalix.work.TestBackend.Reply;
import com.welvalix.work.http.RequesterUtil;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.Backend;
import http.HttpCode;
import http.TextHttpResponseHandler;

import static com.welvalix.work.TestBackend.headers;
import static com.welvalix.work.TestBackend.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The com.cylalix.interfaces round trip and the top-level http package, as README shows them. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {
    Backend backend;
    final Gson gson = new Gson();
    /**
     * Plugs Gson into the library's JsonParser interface; InterfaceRequester.init is given this
     * adapter before any exchange.
     */
    final JsonParser gsonParser = new JsonParser() {
        public <T> T fromJson(String json, Class<T> type) {
            return gson.fromJson(json, type);
        }

        public String toJson(Object o) {
            return gson.toJson(o);
        }
    };

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    /** The key exchange of README: the server's public key, then the session's AES key, activated by the reply. */
    ResponseMessage exchange(InterfaceHead head) throws Exception {
        // Asks for the server's public key with no headers and an empty body.
        Reply key = post("auth/getPublicKey.do", null, "");
        // setPublicKey fills the head's session and returns the request carrying the key content,
        // provider name and transformation.
        RequestMessage rm = InterfaceRequester.setPublicKey(head, key.body);
        Reply set = post("auth/setPrivateKey.do", headers("session_id", rm.getSessionId(),
                "provider_Name", rm.getProviderName(), "transformation", rm.getTransformation()), rm.getContent());
        // The true flag decodes this reply as the key-setting reply.
        return InterfaceRequester.decodeMessage(true, set.headers, set.body);
    }

    ResponseMessage call(InterfaceHead head, String path, Map<String, String> params) throws Exception {
        RequestMessage rm = InterfaceRequester.encodeParameter(head, params);
        // encodeParameter flags a reload when no key is active, so a call made before exchange
        // fails here.
        assertFalse(rm.isNeedReloadKey());
        Reply r = post(path, headers("session_id", rm.getSessionId()), rm.getContent());
        // Business replies on a keyed session come back encrypted and marked need_decrypt "true";
        // decodeMessage is then given false.
        assertEquals("true", r.headers.get("need_decrypt"));
        return InterfaceRequester.decodeMessage(false, r.headers, r.body);
    }

    @Test
    public void interfaceRequesterRoundTrip() throws Exception {
        backend = TestBackend.start();
        // The library is initialised with only the parser; the other two arguments are null.
        InterfaceRequester.init(null, null, gsonParser);
        InterfaceHead head = new InterfaceHead();
        assertEquals("0", exchange(head).getResult().getCode());
        // The server must hold a key for the session id that the exchange stored in the head.
        assertTrue(backend.keyed(head.getSessionId()));
        ResponseMessage m = call(head, "login/loginApp.do", headers("loginName", TestBackend.WORKER, "pwd", "123456"));
        assertEquals("0|登录成功", m.getResult().getCode() + "|" + m.getResult().getMessage());
        // getData is read as a Map, because the reply's data is parsed without a target type.
        assertEquals("张建国", ((Map<?, ?>) m.getData()).get("workerName"));
    }

    @Test
    public void keyLossWrongKeysAndErrorsOfTheEncryptedPath() throws Exception {
        backend = TestBackend.start();
        InterfaceRequester.init(null, null, gsonParser);
        InterfaceHead head = new InterfaceHead();
        exchange(head);
        // a business error comes back encrypted with its code and message; the session knows the worker
        assertEquals("12101101|用户名或密码错误", text(call(head, "login/loginApp.do", headers("loginName", TestBackend.WORKER, "pwd", "000000"))));
        // A correct login is needed before the exam submit, so the server knows which worker is on
        // the session.
        call(head, "login/loginApp.do", headers("loginName", TestBackend.WORKER, "pwd", "123456"));
        assertEquals("13102002|请答完全部试题后提交", text(call(head, "workerSkill/skillExamineSubmit.do",
                headers("selDataJson", "[{\"queId\":\"q201\",\"optionType\":\"B\"}]"))));

        // the server lost the key (a restart): 914 asks for a new exchange
        backend.stop();
        // The new backend holds no key for the head's old session id.
        backend = TestBackend.start();
        ResponseMessage lost = call914(head);
        assertTrue(lost.isNeedReloadKey());
        // a key the server cannot read is not activated
        Reply pk = post("auth/getPublicKey.do", null, "");
        RequestMessage rm = InterfaceRequester.setPublicKey(head, pk.body);
        // The body is not a key the server can read.
        Reply bad = post("auth/setPrivateKey.do", headers("session_id", rm.getSessionId()), "bm90IGEga2V5");
        assertEquals("10003", InterfaceRequester.decodeMessage(true, bad.headers, bad.body).getResult().getCode());
        // A failed key-setting reply leaves the library asking for a reload, and the next
        // encodeParameter is flagged too.
        assertTrue(InterfaceRequester.needReloadKey());
        assertTrue(InterfaceRequester.encodeParameter(head, headers()).isNeedReloadKey());
        // A full new exchange on the same head brings the encrypted path back.
        assertEquals("0", exchange(head).getResult().getCode());
        assertEquals("0", call(head, "city/getCityList.do", headers("areaCode", "0")).getResult().getCode());
    }

    static String text(ResponseMessage m) {
        return m.getResult().getCode() + "|" + m.getResult().getMessage();
    }

    ResponseMessage call914(InterfaceHead head) throws Exception {
        // The parameters are encoded with the head's old session id, for which the restarted
        // server has no key.
        RequestMessage rm = InterfaceRequester.encodeParameter(head, headers("areaCode", "0"));
        Reply r = post("city/getCityList.do", headers("session_id", rm.getSessionId()), rm.getContent());
        // A session without a key gets an unencrypted reply with code 914.
        assertEquals("false", r.headers.get("need_decrypt"));
        ResponseMessage m = InterfaceRequester.decodeMessage(false, r.headers, r.body);
        assertEquals("914", m.getResult().getCode());
        return m;
    }

    @Test
    public void textHttpResponseHandlerGetsTheReplyAndHttpCodeNamesAFailure() throws Exception {
        backend = TestBackend.start();
        // One-element arrays let the anonymous handler store results that the test thread then
        // polls.
        final String[] got = new String[2];
        final Throwable[] error = new Throwable[1];
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            public void onSuccess(int status, Header[] headers, String body) {
                got[0] = status + "|" + body;
            }

            public void onFailure(int status, Header[] headers, String message, Throwable e) {
                got[1] = status + "|" + message;
                error[0] = e;
            }
        };
        AsyncHttpClient client = new AsyncHttpClient();
        // A plain JSON body with an empty head, sent unencrypted.
        String json = "{\"head\":{},\"body\":{\"areaCode\":\"110000\"}}";
        client.post(RuntimeEnvironment.getApplication(), RequesterUtil.httpUrl + "city/getCityList.do",
                new StringEntity(json, "UTF-8"), "application/json", handler);
        Phone.waitFor(() -> got[0] != null);
        // The success callback gets the status and the raw body; the city list for area 110000
        // includes area 110100.
        assertTrue(got[0], got[0].startsWith("200|{\"result\":{\"code\":\"0\""));
        assertTrue(got[0].contains("\"areaCode\":\"110100\""));

        // An unknown path fails with 404, and the handler's message has the code appended in
        // brackets.
        client.post(RuntimeEnvironment.getApplication(), RequesterUtil.httpUrl + "city/noSuchList.do",
                new StringEntity(json, "UTF-8"), "application/json", handler);
        Phone.waitFor(() -> got[1] != null);
        assertEquals("404|服务器找不到请求。[404]", got[1]);
        assertTrue(error[0] instanceof HttpResponseException);
        // A status of 0 with the exception gives a general server message, while 500 with no
        // exception gives a message ending in "[500]".
        assertEquals("服务器异常", HttpCode.errerCodeMessage(0, error[0]));
        assertEquals("人好多啊！努力加载中……[500]", HttpCode.errerCodeMessage(500, null));
    }
}
