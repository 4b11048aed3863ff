/*
 * Lets a worker enter the people to insure for one order and submit them as a purchase. onCreate
 * reads the order id, slot count and caller tag from the intent bundle, then posts two requests.
 * The first fetches the worker's own profile, which pre-fills the first editable row. The second
 * fetches the order's insurance history, which sets the remaining slot count and either lists
 * people already covered in a read-only list or seeds one empty row. Each editable row is backed
 * by an InsureHistory in datas, which its text watchers, the history page and the contact picker
 * all write into; the bottom button runs checkPostion to build body and then submit to post it.
 */
package com.welvalix.work.ui.Insurance;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.InsuranceBean;
import com.welvalix.work.model.InsureHistory;
import com.welvalix.work.model.LinkmanInfo;
import com.welvalix.work.model.UserModel;
import com.welvalix.work.ui.order.Loc;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_insuance)
public class InsuranceActivity extends MPermissionsActivity{

    @ViewInject(R.id.myListView)
    private ListView myListView;

    /**
     * Model behind myListView; each item is one editable row, and the adapter, text watchers,
     * contact and history imports and checkPostion all read or write these same objects.
     */
    ArrayList<InsureHistory> datas=new ArrayList<>();
    private String orderId;
    LayoutInflater inflater;
    /**
     * Holds the worker's own name, id card and phone once the profile response arrives.
     */
    private LinkmanInfo curLink=new LinkmanInfo();
    /**
     * Runtime permission asked for before the contact picker opens; the request code below lets
     * permissionSuccess tell this request apart.
     */
    final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
    };
    private final int REQUEST_CONTACTS=1;
    /**
     * Heading shown only when the order already has insured people.
     */
    @ViewInject(R.id.tv_canbao)
    private TextView tv_canbao;
    @ViewInject(R.id.tv_remarks)
    private TextView tv_remarks;
    /**
     * Read-only list filled by queryInsurance with the people already insured on this order.
     */
    @ViewInject(R.id.myListView_01)
    private ListView myListView01;
    /**
     * Upper bound on editable rows for iv_add; starts from the intent bundle and is replaced by
     * queryInsurance with the order's people count minus those already insured.
     */
    int count=0;
    /**
     * Stays true until the user adds a row with iv_add; once false, setFirstView no longer writes
     * the worker's profile into the first row.
     */
    private boolean autoLoad=true;
    /**
     * Cached "login.key" value, forwarded as "tel" to Loc after a purchase from the order flow.
     */
    String tel;
    /**
     * Caller tag from the bundle; only the value "order" changes what happens after a successful
     * purchase.
     */
    String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tel = ACache.get(getActivity()).getAsString("login.key");
        setAppTitle("购买保险");
        // The "bundle" extra must be present, since all three reads below come from it.
        orderId=getIntent().getBundleExtra("bundle").getString("orderId");
        count=getIntent().getBundleExtra("bundle").getInt("count");
        from=getIntent().getBundleExtra("bundle").getString("from");
        inflater=getLayoutInflater();
        // Both requests are posted before the list has rows, so the profile and history responses
        // may come back in either order; setFirstView is called from both sides for that reason.
        userInfo();
        // Each getView call inflates a new row view and ignores convertView, so every row's fields
        // and watchers start fresh.
        myListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            int index;
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view=inflater.inflate(R.layout.item_insurance,null );
                EditText et_icard=(EditText )view.findViewById(R.id.et_iCard);
                EditText et_tel=(EditText )view.findViewById(R.id.et_tel);
                EditText et_name=(EditText )view.findViewById(R.id.et_name);
                TextView tv_history=(TextView)view.findViewById(R.id.tv_history);
                // Final so the click listener and watchers below capture this row's own model
                // object.
                final InsureHistory history=datas.get(position);
                // Remembers which row asked, so the result for request code 0 in onActivityResult
                // lands in that row.
                tv_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        curHistory=history;
                        JumpClass.pageResult(getActivity(),InsuranceHostoryActivity.class,0);
                    }
                });
                // Fields are filled before the watchers are attached, so this initial fill does
                // not pass through afterTextChanged.
                et_icard.setText(history.applicantIdcard);
                et_tel.setText(history.applicantTel);
                et_name.setText(history.applicantName);
                // Row 0 with no id card is the one the profile may fill; its view and model are
                // kept so a profile response arriving later can still reach them, and if the
                // profile is already here it is applied now.
                if(position==0&&TextUtils.isEmpty(history.applicantIdcard)){
                    firstView=view;
                    firstHis=history;
                    setFirstView(view,firstUserModel,history );
                }
                // Each watcher copies the field's text into the row's model after every edit; s+""
                // turns the Editable into a String, so a cleared field stores "" rather than null.
                TextWatcher iCard = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        history.applicantIdcard=s+"";
                    }
                };
                TextWatcher tel = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        history.applicantTel=s+"";
                    }
                };
                TextWatcher name = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        history.applicantName=s+"";
                    }
                };
                // The tag marks a field that already has a watcher; on a freshly inflated view it
                // is empty, so each field gets one watcher.
                if(!(et_icard.getTag(  )instanceof TextWatcher)){
                    et_icard.addTextChangedListener(iCard );
                }
                if(!(et_name.getTag(  )instanceof TextWatcher)){
                    et_name.addTextChangedListener(name );
                }
                if(!(et_tel.getTag(  )instanceof TextWatcher)){
                    et_tel.addTextChangedListener(tel );
                }
                // Stored after the check so a later pass over the same view would see the watcher
                // and not add a second one.
                et_icard.setTag(iCard );
                et_name.setTag(name );
                et_tel.setTag(tel);
                return view;
            }
        }) ;
        queryInsurance();
        // The right button opens the contact picker, going through the permission request first.
        setRightBtton("通讯录导入",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPermissionsActivity();
            }
        });
        // Hidden until the list has at least one row; the observer below re-evaluates this on
        // every notifyDataSetChanged.
        setRightVisible(View.GONE);
        // This observer is what shows the button once queryInsurance or iv_add adds a row, and
        // hides it when datas is empty.
        myListView.getAdapter(  ).registerDataSetObserver(new DataSetObserver(  ) {
            @Override
            public void onChanged(  ) {
                super.onChanged(  );
                if(datas.size()>0){
                    setRightVisible(View.VISIBLE);
                }else{
                    setRightVisible(View.GONE);
                }
            }
        } );
    }
    /**
     * The first row's view and model as seen by getView, plus the profile from userInfo; whichever
     * side arrives second uses the other's stored values in setFirstView.
     */
    InsureHistory firstHis;
    UserModel firstUserModel;
    View firstView;
    /**
     * Posts an empty parameter map to fetch the worker's base profile; on success it fills the
     * first row through setFirstView and copies name, id card and phone into curLink. Failures
     * only hide the loading indicator.
     */
    public void userInfo() {
        HashMap<String, String> parameter=new HashMap<String, String>(  );
        RequestParams requestParams=new RequestParams(RequesterUtil.httpUrl+"worker/queryWorkerBaseInfo.do");

        // The cached login.key value is passed to the encoder along with the parameters, the same
        // way in all three requests here.
        requestParams.setBodyContent(
                RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,
                        ACache.get(getActivity()).getAsString("login.key"))
        );
        requestParams.setMultipart(true);//设置多文件上传


        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack=new EncryCommonCallBack(  ) {
            @Override
            public void encrySuccess(String responseString) {
                UserModel userModel= new Gson().fromJson(responseString  ,UserModel.class);
                if(userModel!=null&&userModel.data!=null) {
                    // firstView is still null if the list has not drawn row 0 yet; setFirstView
                    // then returns and getView applies firstUserModel later.
                    setFirstView(firstView, userModel.data, firstHis );
                    firstUserModel=userModel.data;
                    curLink.applicantName = userModel.data.workerName;
                    curLink.applicantIdcard = userModel.data.idCard;
                    curLink.applicantTel = userModel.data.telephone;
                }
            }
            @Override
            public void onRetry() {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                getActivity().hideLoading();
            }
        };
        x.http().post(requestParams,commonCallBack);
    }
    /**
     * True only when the focused view is an EditText and the touch falls outside its window
     * rectangle; a null or non-EditText focus gives false. The bounds are strict, so a touch on
     * the edge counts as outside. Example: a field at left 40 with width 200 keeps the keyboard
     * for x = 100 but hides it for x = 240 or x = 300.
     */
    boolean isHideInput(View v, MotionEvent ev) {
        boolean flag = false;
        if (v != null && (v instanceof EditText)) {
            // Filled by getLocationInWindow and compared directly with the event's getX and getY.
            int[] location = { 0, 0 };
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                flag = false;
            } else {
                // 点击其他地方，事件让EditText失去焦点
                flag = true;
            }
        }
        return flag;
    }
    /**
     * An activity only receives touches that no view consumed; on a finger down outside the
     * focused field the soft keyboard is hidden.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // isHideInput returns true only for a non-null focus, so getCurrentFocus below has a
            // window token to give.
            if (isHideInput(v, event)) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 comes from the history page opened by a row's tv_history; every other code is
        // treated as a contact pick, which contact() starts with code 1.
        if(requestCode==0){
            if(data!=null){
                InsureHistory selectedBean= (InsureHistory) data.getSerializableExtra("data");
                // selectedBean is the picked record and curHistory the row that opened the page;
                // all three fields are overwritten, empty ones included.
                if(selectedBean!=null&&curHistory!=null){
                    curHistory.applicantName=selectedBean.applicantName;
                    curHistory.applicantIdcard=selectedBean.applicantIdcard;
                    curHistory.applicantTel=selectedBean.applicantTel;
                    ((BaseAdapter)myListView.getAdapter()).notifyDataSetChanged();
                }
            }
        }else{
            // The picked contact's uri is read through getPhoneContacts, which gives the name at
            // index 0 and the phone at index 1.
            if (data != null) {

                Uri uri = data.getData();

                String[] contacts = getPhoneContacts(uri);

                // A picked contact fills the first row that has no phone yet; when every row has
                // one, or the contact cannot be read, the pick is dropped.
                InsureHistory history=getCurHistory();
                if(history!=null&&contacts!=null){
                    history.applicantName=contacts[0];
                    history.applicantTel=contacts[1];
                    ((BaseAdapter)myListView.getAdapter()).notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Bound by the xUtils Event annotation to both the add icon and the submit button.
     */
    @Event({R.id.button,R.id.iv_add})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.iv_add:
                // Example: with count 3 and three rows, a fourth tap only shows the toast.
                if(datas.size()>=count){
                    ToastUtil.showToast("保名额不够，请联系客服增加名额。");
                }else {
                    // Adding a row by hand stops any later profile auto-fill of the first row.
                    autoLoad=false;
                    InsureHistory bean=new InsureHistory();
                    datas.add(bean);
                    ((BaseAdapter) myListView.getAdapter()).notifyDataSetChanged();
                }
                break;
            case R.id.button:
                // checkPostion fills body, which submit then sends, so the two must run in this
                // order.
                if(checkPostion()) {
                    submit();
                }
                break;
        }

    }
    /**
     * Opens the system picker for a contact; the result comes back to onActivityResult with
     * request code 1.
     */
    public void contact(){

        Uri uri = Uri.parse("content://contacts/people");

        Intent intent = new Intent(Intent.ACTION_PICK, uri);

        startActivityForResult(intent, 1);
    }
    /**
     * Returns the picked contact's name and phone, or null when the query gives no cursor. The
     * phone comes from the first phone-data row whose contact_id matches the contact's _ID; with
     * no phone rows, index 1 stays null.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];


        //得到ContentResolver对象

        ContentResolver cr = getContentResolver();

        //取得电话本中开始一项的光标

        Cursor cursor = cr.query(uri, null, null, null, null);

        if (cursor != null) {

            // Only the first row is read, since the picked uri points at a single contact.
            cursor.moveToFirst();

            //取得联系人姓名

            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);

            contact[0] = cursor.getString(nameFieldColumnIndex);



            //取得电话号码

            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            // Second query, on the phone-data table, selected by the contact id read above.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,

                    null,

                    "contact_id=" + contactId,        //注意：CONTACT_ID，不是如何ID！

                    null,

                    null);

            if (phone != null) {

                // 联系人可能没有电话号码
                if (phone.moveToFirst()) {

                    // Column "data1" of a phone row holds the number.
                    contact[1] = phone.getString(phone.getColumnIndex("data1"));

                }

                phone.close();

            }

            cursor.close();

        } else {

            // No cursor means nothing to fill; onActivityResult then leaves every row as it is.
            return null;

        }

        return contact;

    }
    /**
     * Returns the first row whose phone is empty or null, or null when all rows have one. Example:
     * of three rows where only the second lacks a phone, the second is returned; a picked contact
     * with no number leaves that row's phone null, so the next pick goes to the same row.
     */
    public InsureHistory getCurHistory(){
        InsureHistory curHis=null;
        for(InsureHistory bean:datas){
            if(TextUtils.isEmpty(bean.applicantTel)){
                curHis=bean;
                break;
            }
        }
        return curHis;
    }
    /**
     * Goes through the base class's permission request; on a grant, permissionSuccess opens the
     * picker.
     */
    private void startPermissionsActivity() {
        requestPermission(PERMISSIONS, REQUEST_CONTACTS);
    }
    /**
     * The row whose history link was tapped last; it stays set after the result is applied.
     */
    private InsureHistory curHistory;
    /**
     * Filled by checkPostion and read by submit; cleared at the start of each check.
     */
    ArrayList<LinkmanInfo> body=new ArrayList<>();
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode){
            case REQUEST_CONTACTS:
                // Any exception from starting the picker is dropped, leaving the screen as it was.
                try{
                    contact();
                }catch (Exception e){

                }
                break;
        }
    }
    /**
     * Builds body from the rows and says whether to submit. A row with neither id card nor name is
     * skipped; a row with only one of them stops the check with a toast giving its 1-based number,
     * so index 2 is reported as 3. Phone is not checked. With no complete rows the screen closes
     * and false is returned.
     */
    public boolean checkPostion(){
        body.clear();
        boolean hasComplet=true;
        for(int i=0;i<datas.size();i++){
            InsureHistory his=datas.get(i);
            if(!TextUtils.isEmpty(his.applicantIdcard)||!TextUtils.isEmpty(his.applicantName)){
                if(TextUtils.isEmpty(his.applicantIdcard)||TextUtils.isEmpty(his.applicantName)){
                    ToastUtil.showToast("请您完善第"+(i+1)+"条数据");
                    hasComplet=false;
                    return hasComplet;
                }else{
                    body.add(new LinkmanInfo(his ));
                }
            }
        }
        // Nothing to buy, so the screen closes instead of posting.
        if(body.isEmpty()){
            finish();
            hasComplet=false;
        }
        return hasComplet;
    }
    /**
     * Posts body as JSON under "linkmanInfo" together with the order id; an empty body closes the
     * screen without a request.
     */
    public void submit() {
        if(body.isEmpty()){
            finish();
            return;
        }
        HashMap<String, String> parameter=new HashMap<String, String>(  );
        RequestParams requestParams=new RequestParams(RequesterUtil.httpUrl+"worker/buyInsurance.do");
        parameter.put("linkmanInfo",new Gson().toJson(body ) );
        parameter.put("orderId",orderId );

        requestParams.setBodyContent(
                RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,
                        ACache.get(getActivity()).getAsString("login.key"))
        );
        requestParams.setMultipart(true);//设置多文件上传


        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack=new EncryCommonCallBack(  ) {
            @Override
            public void encrySuccess(String responseString) {
                ToastUtil.showToast("已成功购买保险！");
                // Tells any receiver registered for this action that order data changed.
                sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                // Only when opened from the order flow does a successful purchase also start Loc
                // with the login value, the order id and the tag "start_off".
                if("order".equals(from)){
                    Bundle bundle=new Bundle();
                    bundle.putString("tel", tel);
                    bundle.putString("orderId", orderId);
                    bundle.putString("tag","start_off");
                    Loc.startLoc(getActivity(),bundle);
                }
                finish();
            }
            @Override
            public void onRetry() {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                getActivity().hideLoading();
            }
        };
        x.http().post(requestParams,commonCallBack);
    }
    /**
     * Posts the order id and reads the order's people count, remarks and list of people already
     * insured.
     */
    public void queryInsurance() {
        RequestParams requestParams=new RequestParams(RequesterUtil.httpUrl+"worker/queryInsuranceHistory.do");
        HashMap<String, String> parameter=new HashMap<String, String>(  );
        parameter.put("orderId", orderId );
        requestParams.setBodyContent(
                RequesterUtil.getInstance().encodeParameterNoEncrip(parameter,
                        ACache.get(getActivity()).getAsString("login.key"))
        );
        requestParams.setMultipart(true);//设置多文件上传


        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack=new EncryCommonCallBack(  ) {
            @Override
            public void encrySuccess(String responseString) {
                InsuranceBean bean= new Gson().fromJson(responseString  ,InsuranceBean.class);
                if(bean!=null&&bean.data!=null) {
                    // A non-empty peopleCount replaces the count from the intent; an empty one
                    // keeps it.
                    if(!TextUtils.isEmpty(bean.data.peopleCount)) {
                        count=Integer.parseInt(bean.data.peopleCount);
                    }
                    if(!TextUtils.isEmpty(bean.data.remarks)) {
                        tv_remarks.setText(bean.data.remarks);
                    }
                    if(bean.data.list!=null&&!bean.data.list.isEmpty()){
                        // Example: peopleCount "5" with two people already insured leaves count at
                        // 3, the number of rows iv_add may still add.
                        count=count-bean.data.list.size();
                        tv_canbao.setVisibility(View.VISIBLE);
                        // Read-only list; each row shows the id card, phone and name of one person
                        // already covered.
                        myListView01.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return bean.data.list.size();
                            }

                            @Override
                            public Object getItem(int position) {
                                return null;
                            }

                            @Override
                            public long getItemId(int position) {
                                return 0;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view=inflater.inflate(R.layout.item_insurance_buy,null );
                                TextView et_icard=(TextView )view.findViewById(R.id.tv_card);
                                TextView et_tel=(TextView )view.findViewById(R.id.tv_tel);
                                TextView et_name=(TextView )view.findViewById(R.id.tv_name);

                                InsuranceBean.People history=bean.data.list.get(position);
                                et_icard.setText(history.applicantIdcard+"");
                                et_tel.setText(history.applicantTel+"");
                                et_name.setText(history.applicantName+"");
                                return view;
                            }
                        }) ;
                    }else{
                        // With nobody insured yet, one empty row is added; the redraw lets getView
                        // hand row 0 to setFirstView, and the observer shows the right button.
                        // When people are already listed, datas gets no row here, so editable rows
                        // come only from iv_add.
                        datas.add(new InsureHistory() );
                        ((BaseAdapter) myListView.getAdapter()).notifyDataSetChanged();
                    }

                }
            }
            @Override
            public void onRetry() {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                getActivity().hideLoading();
            }
        };
        x.http().post(requestParams,commonCallBack);
    }
    /**
     * Writes each non-empty profile value into both the row's field and its model, leaving the
     * others untouched. It does nothing until both the row view and the profile exist, or once
     * autoLoad is false.
     */
    public void setFirstView(View view,UserModel userMode,InsureHistory history){
    if(view==null||userMode==null||!autoLoad){
        return;
    }
        EditText et_icard=(EditText )view.findViewById(R.id.et_iCard);
        EditText et_tel=(EditText )view.findViewById(R.id.et_tel);
        EditText et_name=(EditText )view.findViewById(R.id.et_name);
        // When called from userInfo, the field already has its watcher, which stores the same
        // value; the direct assignment covers the call from getView, made before the watchers are
        // attached.
        if(!TextUtils.isEmpty(userMode.idCard)) {
            et_icard.setText(userMode.idCard);
            history.applicantIdcard=userMode.idCard;
        }
        if(!TextUtils.isEmpty(userMode.telephone)) {
            et_tel.setText(userMode.telephone);
            history.applicantTel=userMode.telephone;
        }
        if(!TextUtils.isEmpty(userMode.workerName)) {
            et_name.setText(userMode.workerName);
            history.applicantName=userMode.workerName;
        }
    }
}
