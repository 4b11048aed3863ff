/*
 * Tests of the user centre's rules at two levels: formatting calls on newly built fragments, and
 * requests posted straight to the backend's endpoints and checked by message or code. Screen
 * checks reuse UserInfoTest's tab, lockTab and popup helpers to reach a page, trigger a validation
 * and read the toast. Each test that needs a server starts one logged in as the worker and keeps
 * it in the field for `stop` to end. The masking test starts none, so its field stays null.
 */
package com.welvalix.work.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welvalix.work.Phone;
import com.welvalix.work.R;
import com.welvalix.work.TestBackend;
import com.welvalix.work.model.DepositUtilBean;
import com.welvalix.work.ui.fragment.user.CommonInfoFragment;
import com.welvalix.work.ui.fragment.user.LockFragment;
import com.welvalix.work.ui.fragment.user.NameFragment;
import com.welvalix.work.ui.fragment.user.Skillfragment;
import com.welvalix.work.ui.user.ChargeActivity;
import com.welvalix.work.ui.user.UserInfoActvity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the user centre rests on: masking, skill and area checks, bill paging, the ID-photo audit, the guards of money. */
@RunWith(RobolectricTestRunner.class)
public class UserRulesTest {
    private Backend backend;

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    /**
     * Reads the refusal text of a reply; a reply without "message" makes getAsString fail on null,
     * so this is used only where a refusal is expected.
     */
    private static String message(JsonObject reply) {
        return reply.get("message").getAsString();
    }

    @Test
    public void masksTheIdNumberTheCardAndTheAccounts() {
        CommonInfoFragment info = new CommonInfoFragment();
        // Worked example: the 18-character number keeps "1101" and the last 6; the 15-character
        // one keeps "1101" and the last 3. Both get the same 8 asterisks.
        assertEquals("1101 ******** 081237", info.formateBankNo("110105198808081237"));
        assertEquals("1101 ******** 123", info.formateBankNo("110105880808123"));
        LockFragment lock = new LockFragment();
        // Sixteen digits keep the first and last four; an 11-digit number comes back unmasked.
        assertEquals("6225 **** **** 5678", lock.formateBankNo("6225880112345678"));
        assertEquals("62258801123", lock.formateBankNo("62258801123"));
        // An 11-character account keeps 3 + 4 around 4 asterisks; "li_wx" keeps its first three
        // and masks the other two; a two-character account is left as it is.
        assertEquals("138****8000", lock.formatAcount("13800138000"));
        assertEquals("li_**", lock.formatAcount("li_wx"));
        assertEquals("ab", lock.formatAcount("ab"));
    }

    @Test
    public void skillAndAreaChecks() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        View page = UserInfoTest.tab(new Phone().open(UserInfoActvity.class, null), 1, Skillfragment.class);
        Phone.waitFor(() -> "编  辑".equals(Phone.text(page, R.id.button)));
        Phone.tap(page.findViewById(R.id.button));
        ((EditText) page.findViewById(R.id.et_price)).setText("");
        Phone.tap(page.findViewById(R.id.button));
        assertEquals("请输入人工费", Phone.toast());
        ((EditText) page.findViewById(R.id.et_price)).setText("200");
        Phone.tap(page.findViewById(R.id.et_skill));
        // Confirming the skill dialog without toggling a row leads to the refusal asking for a
        // skill.
        Phone.tapDialog(R.id.tv_ok);
        Phone.tap(page.findViewById(R.id.button));
        assertEquals("请选择您的专业技能", Phone.toast());
        // another province than the preselected one: its city is to be picked anew
        Phone.tap(page.findViewById(R.id.et_province));
        Phone.waitFor(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewR)).getAdapter() != null);
        ListView provinces = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Row 2 of the provinces differs from the preselected one, and the run of 1000 lets its
        // cities load.
        provinces.getAdapter().getView(2, null, provinces).performClick();
        Phone.run(1000);
        // Confirming before a city is picked is refused with the ask to choose a city.
        Phone.tapDialog(R.id.tv_ok);
        assertEquals("请您选择市", Phone.toast());

        // the server's checks: an unpicked area reaches it as "null"
        String furniture = "[{\"skillId\":\"3\",\"photoId\":\"\",\"photoUrl\":\"\"}]";
        // "null", the value an unpicked area reaches the server as, and the code 110100 are both
        // refused as no service area; 110101 passes in the checks below.
        assertEquals("请选择服务区域", message(Me.post("worker/skillInfo.do", "dayFee", "200", "areaCode", "null", "serviceType", furniture)));
        assertEquals("请选择服务区域", message(Me.post("worker/skillInfo.do", "dayFee", "200", "areaCode", "110100", "serviceType", furniture)));
        // Skill 2 needs a certificate: an empty photoId is refused, and a name with no stored file
        // gets the "photo missing" message.
        assertEquals("请上传电工证", message(Me.post("worker/skillInfo.do", "dayFee", "200", "areaCode", "110101",
                "serviceType", "[{\"skillId\":\"2\",\"photoId\":\"\"}]")));
        assertEquals("证件照片不存在，请重新上传", message(Me.post("worker/skillInfo.do", "dayFee", "200", "areaCode", "110101",
                "serviceType", "[{\"skillId\":\"2\",\"photoId\":\"f0.jpg\"}]")));
        // Two codes are joined by a comma; the fee 200.5 is stored as "200.50", and the second
        // code is read back as its province and district names.
        assertEquals("0", Me.post("worker/skillInfo.do", "dayFee", "200.5", "areaCode", "110101,310104", "serviceType", furniture).get("code").getAsString());
        JsonObject saved = Me.post("worker/querySkillInfo.do").getAsJsonObject("data");
        assertEquals("200.50", saved.get("dayFee").getAsString());
        assertEquals("上海市", saved.getAsJsonArray("serviceArea").get(1).getAsJsonObject().get("province").getAsString());
        assertEquals("徐汇区", saved.getAsJsonArray("serviceArea").get(1).getAsJsonObject().get("area").getAsString());
    }

    @Test
    public void billsPageByMonthAndStatus() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        // The month holds 12 records, so page 2 of size 10 has the last 2, and page 3 is empty
        // rather than refused.
        JsonObject second = Me.post("worker/queryBillInfo.do", "type", "all", "currentPage", "2", "pageSize", "10", "dateStr", "2017-10").getAsJsonObject("data");
        assertEquals(2, second.getAsJsonObject("pageInfo").getAsJsonArray("data").size());
        assertEquals(12, second.getAsJsonObject("pageInfo").get("totalRecord").getAsInt());
        JsonObject past = Me.post("worker/queryBillInfo.do", "type", "all", "currentPage", "3", "pageSize", "10", "dateStr", "2017-10").getAsJsonObject("data");
        assertEquals(0, past.getAsJsonObject("pageInfo").getAsJsonArray("data").size());
        // Type "00" keeps the 2 pending bills, but totalPrice is the whole month's sum whatever
        // the type.
        JsonObject pending = Me.post("worker/queryBillInfo.do", "type", "00", "currentPage", "1", "pageSize", "10", "dateStr", "2017-10").getAsJsonObject("data");
        assertEquals(2, pending.getAsJsonObject("pageInfo").getAsJsonArray("data").size());
        assertEquals("待结算", pending.getAsJsonObject("pageInfo").getAsJsonArray("data").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("the month's total, whatever the tab", "2090.00", pending.get("totalPrice").getAsString());
        JsonObject september = Me.post("worker/queryBillInfo.do", "type", "20", "currentPage", "1", "pageSize", "10", "dateStr", "2017-09").getAsJsonObject("data");
        assertEquals("480.00", september.get("totalPrice").getAsString());
        // Type "10" and page 0 are both refused with the same error code.
        assertEquals("12401401", Me.post("worker/queryBillInfo.do", "type", "10", "currentPage", "1", "pageSize", "10", "dateStr", "2017-10").get("code").getAsString());
        assertEquals("12401401", Me.post("worker/queryBillInfo.do", "type", "all", "currentPage", "0", "pageSize", "10", "dateStr", "2017-10").get("code").getAsString());
    }

    @Test
    public void idPhotoAuditStates() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        synchronized (backend) {
            // With the certificate record removed, the tab starts with no error banner and the
            // edit layout.
            backend.data().getAsJsonObject("user").getAsJsonObject("workers").getAsJsonObject(TestBackend.WORKER).remove("certificate");
        }
        View none = UserInfoTest.tab(new Phone().open(UserInfoActvity.class, null), 2, NameFragment.class);
        Phone.waitFor(() -> none.findViewById(R.id.ll_edit).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.tv_error).getVisibility());
        Phone.tap(none.findViewById(R.id.button));
        // Submitting with no photos is refused, asking for the front first.
        Phone.run(600);
        assertEquals("请您上传身份证正面", Phone.toast());

        // The server refuses the same file for both sides, then an unknown file, accepts a valid
        // pair, and refuses a second pair while the first is pending.
        assertEquals("身份证正反面不能是同一张照片", message(Me.post("worker/certificate.do", "frontPic", "id-front.png", "backPic", "id-front.png")));
        assertEquals("图片不存在，请重新上传", message(Me.post("worker/certificate.do", "frontPic", "f0.jpg", "backPic", "id-back.png")));
        assertEquals("0", Me.post("worker/certificate.do", "frontPic", "id-front.png", "backPic", "id-back.png").get("code").getAsString());
        assertEquals("身份证照片正在审核中，请勿重复提交", message(Me.post("worker/certificate.do", "frontPic", "id-front.png", "backPic", "id-back.png")));
        // A failed audit sets the flag to "0"; the next visit shows the error banner with the edit
        // layout, and new photos are accepted.
        UserApi.audit(backend, TestBackend.WORKER, false);
        assertEquals("0", Me.worker(backend).get("flag").getAsString());
        View failed = UserInfoTest.tab(new Phone().open(UserInfoActvity.class, null), 2, NameFragment.class);
        Phone.waitFor(() -> failed.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.ll_edit).getVisibility());
        assertEquals("a failed audit takes new photos", "0",
                Me.post("worker/certificate.do", "frontPic", "id-front.png", "backPic", "id-back.png").get("code").getAsString());
    }

    @Test
    public void payoutAccountChecks() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        View page = UserInfoTest.lockTab(new Phone().open(UserInfoActvity.class, null));
        Phone.waitFor(() -> "支付宝".equals(Phone.text(page, R.id.tv_bankMode)));
        Phone.tap(page.findViewById(R.id.button));
        Phone.tap(page.findViewById(R.id.tv_Mode));
        // Row 1 is the WeChat type; emptying the account makes the toast ask for a WeChat account.
        UserInfoTest.popup(1);
        ((EditText) page.findViewById(R.id.et_account)).setText("");
        Phone.tap(page.findViewById(R.id.button));
        assertEquals("请您输入您的微信账号", Phone.toast());
        Phone.tap(page.findViewById(R.id.tv_Mode));
        UserInfoTest.popup(2);
        Phone.tap(page.findViewById(R.id.tv_chooseBanck));
        // Bank type, with the first bank; the 8-digit card is then refused for its format.
        UserInfoTest.popup(0);
        ((EditText) page.findViewById(R.id.et_bankCard)).setText("62220201");
        ((EditText) page.findViewById(R.id.et_bankBranch)).setText("工商银行北京分行");
        ((EditText) page.findViewById(R.id.et_name)).setText("张建国");
        Phone.tap(page.findViewById(R.id.button));
        Phone.waitFor(() -> "银行卡号格式不正确".equals(Phone.toast()));
        // The refused submit leaves the saved payment type unchanged.
        assertEquals("alipay", Me.mine(backend).getAsJsonObject("payment").get("paymentType").getAsString());
        // An unknown bank id is refused; an unsupported type is refused with the type echoed back.
        assertEquals("开户银行不存在，请重新选择", message(Me.post("worker/paymentInfo.do", "paymentType", "bank", "bankId", "999",
                "bankNo", "6222020200112233", "branchBankName", "某支行", "cardHolder", "张建国")));
        assertEquals("不支持的收款方式：card", message(Me.post("worker/paymentInfo.do", "paymentType", "card")));
    }

    @Test
    public void withdrawalPaymentHelpAndPictureGuards() throws Exception {
        backend = TestBackend.loggedIn(TestBackend.WORKER);
        // Withdrawal needs an accepted order: such an order succeeds once, a second request is
        // refused, and an order with no deposit record is named in the refusal.
        assertEquals("订单尚未验收合格，押金暂不能提现", message(Me.post("workerDeposit/depositWddApply.do", "orderId", "DD20171101003")));
        assertEquals("0", Me.post("workerDeposit/depositWddApply.do", "orderId", "DD20171020001").get("code").getAsString());
        assertEquals("withdrawn once", "该订单押金已申请提现", message(Me.post("workerDeposit/depositWddApply.do", "orderId", "DD20171020001")));
        assertEquals("该订单没有押金记录：DD1", message(Me.post("workerDeposit/depositWddApply.do", "orderId", "DD1")));
        // Both pay-token endpoints refuse an unknown order or one needing no deposit; unknown help
        // ids and head-image files are refused too.
        assertEquals("订单不存在：DD1", message(Me.post("pay/getWorkerPayAppToken.do", "orderId", "DD1", "amount", "50.00")));
        assertEquals("该订单无需缴纳押金", message(Me.post("pay/getWorkerWXPayAppToken.do", "orderId", "DD20171108002", "amount", "50.00")));
        assertEquals("帮助内容不存在：99", message(Me.post("constants/getAppHelpDetailInfo.do", "id", "99")));
        assertEquals("图片不存在，请重新上传", message(Me.post("worker/changeHeadImg.do", "headImg", "f0.jpg")));

        // the pay screen shows the server's refusal and records no pay order
        DepositUtilBean bean = new DepositUtilBean();
        bean.orderId = "DD20171108001";
        bean.depositAmount = "40.00";
        Bundle bundle = new Bundle();
        // The bean travels serialized inside a Bundle under "bean", which in turn rides in the
        // intent extra "bundle".
        bundle.putSerializable("bean", bean);
        ChargeActivity charge = new Phone().open(ChargeActivity.class, new Intent().putExtra("bundle", bundle));
        Phone.tap(charge, R.id.btn_pay);
        // The server refuses the amount, and the screen shows that message as a toast.
        Phone.waitFor(() -> "押金金额不正确：40.00".equals(Phone.toast()));
        // The refused payment leaves no trades record on the worker.
        assertFalse(Me.mine(backend).has("trades"));
    }
}
