/*
 * Second registration step: collects name, hospital, title, gender, department, certificate
 * number, years and region, checks them, and passes them to the host activity as a Bundle for step
 * 2. Creating the view wires the spinners and pickers and starts a request for the department
 * list. The response returns through messageHandler as message 101 and is parsed into two
 * index-aligned lists that feed a two-level picker. The department and address pickers write their
 * choices into string fields that start empty, and submit treats an empty field as not chosen.
 */
package com.example.yikangjie.yiyaojiedemo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.AddressPickerView;
import com.example.yikangjie.yiyaojiedemo.CustomViewDemo.ApplyFragmentListener;
import com.example.yikangjie.yiyaojiedemo.HttpRequest;
import com.example.yikangjie.yiyaojiedemo.R;
import com.example.yikangjie.yiyaojiedemo.model.BeanTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * A simple {@link Fragment} subclass.
 */
public class RegisterTwoFragment extends Fragment {

    private View rootView;
    /**
     * Set only when the title spinner reports a selection, because it is the selected item's view.
     * Submit reads its text.
     */
    private TextView titleText;
    /**
     * Same as titleText, but for the gender spinner.
     */
    private TextView genderText;
    private TextView familyText;
    private TextView addressText;
    private Button submitButton;
    private EditText nameEdit;
    private EditText hospitalEdit;
    private EditText certificateEdit;
    private EditText yearEdit;
    private LinearLayout rootLayout;
    /**
     * Stays null until the department list has been parsed, and the department field ignores taps
     * until then.
     */
    private OptionsPickerView optionsPicker;
    /**
     * Index i here matches index i in departmentDetails. The picker's first wheel position indexes
     * both lists.
     */
    private ArrayList<BeanTab> departments = new ArrayList<>();
    private ArrayList<ArrayList<BeanTab>> departmentDetails = new ArrayList<>();
    /**
     * Both of these are set together from the chosen department detail, and submit refuses while
     * either is empty.
     */
    private String officeDetailId = "";
    private ApplyFragmentListener listener;
    /**
     * These three codes are filled by the address picker. Submit requires the province and city
     * codes but not the district code.
     */
    private String provinceCode = "";
    private String cityCode = "";
    private String districtCode = "";
    private String officeName = "";

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference after detach. onAttach sets it again if the fragment is
        // attached anew.
        listener = null;
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the fragment has left its activity are dropped, since
            // parsing builds a picker that needs a context.
            if (getActivity() == null) return;
            // Message 101 carries the response text under "value". Other codes only reach the base
            // handler.
            if (msg.what == 101) {
                Bundle bundle = msg.getData();
                String result = bundle.getString("value");
                parseOfficeList(result);
            }
            super.handleMessage(msg);
        }
    };

    private void requestOfficeList() {
        Map<String, Object> requestParams = new HashMap<>();
        HttpRequest httpRequest = new HttpRequest(getContext(), messageHandler);
        // The request is sent with an empty parameter map, and the response arrives later in
        // messageHandler.
        httpRequest.sendRequest("http://service.example/app/office/allOffice.htm", 1, requestParams);
    }

    /**
     * Expects an object with boolean "result", "msg", and an "obj" array of departments, each with
     * "id", "name" and an "officeDetails" array of {id, name}. Entries are appended to the
     * existing lists. Any JSONException, such as a missing key, is only logged; it stops the loop
     * and skips showDepartmentPicker, so optionsPicker stays null.
     */
    private void parseOfficeList(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            boolean success = jsonObject.getBoolean("result");
            String msg = jsonObject.getString("msg");
            if (success) {
                JSONArray officeArrays = jsonObject.getJSONArray("obj");
                for (int i = 0; i < officeArrays.length(); i++) {
                    BeanTab beanTab = new BeanTab();
                    JSONObject object = officeArrays.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    JSONArray officeDetailArray = object.getJSONArray("officeDetails");
                    ArrayList<BeanTab> list = new ArrayList<>();
                    for (int j = 0; j < officeDetailArray.length(); j++) {
                        JSONObject object1 = officeDetailArray.getJSONObject(j);
                        String detailName = object1.getString("name");
                        String detailId = object1.getString("id");
                        BeanTab beanTab1 = new BeanTab();
                        beanTab1.setNameTab(detailName);
                        beanTab1.setIdTab(detailId);
                        list.add(beanTab1);
                    }
                    // The detail list and the department are added in the same pass, which keeps
                    // both lists aligned at index i.
                    departmentDetails.add(list);
                    beanTab.setNameTab(name);
                    beanTab.setIdTab(id);
                    beanTab.setIndex(i);
                    departments.add(beanTab);
                }
                // The picker is built only after a successful parse, and only here.
                showDepartmentPicker();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showDepartmentPicker() {
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (departmentDetails.get(options1).isEmpty()) return;
                // For example, options1 = 2 and option2 = 0 display "<department 2 name>   <detail
                // 0 name>" in familyText.
                String tx = departments.get(options1).getNameTab() +
                        "   " + departmentDetails.get(options1).get(option2).getNameTab();
                officeName = departmentDetails.get(options1).get(option2).getNameTab();
                officeDetailId = departmentDetails.get(options1).get(option2).getIdTab();
                familyText.setText(tx);
            }
        });
        pickerBuilder.setTitleText("科室选择");
        pickerBuilder.setContentTextSize(20);
        pickerBuilder.setDividerColor(Color.LTGRAY);
        // The wheels start at position 0 on the first level and position 1 on the second.
        pickerBuilder.setSelectOptions(0, 1);
        pickerBuilder.setBgColor(Color.WHITE);
        pickerBuilder.setTitleBgColor(Color.WHITE);
        pickerBuilder.setTitleColor(Color.LTGRAY);
        pickerBuilder.setCancelColor(Color.BLACK);
        pickerBuilder.setSubmitColor(Color.BLACK);
        pickerBuilder.setTextColorCenter(Color.LTGRAY);
        pickerBuilder.isRestoreItem(true);
        pickerBuilder.isCenterLabel(false);
        pickerBuilder.setLabels("", "", "");
        pickerBuilder.setBackgroundId(0);
        pickerBuilder.setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
                //返回的分别是三个级别的选中位置
                String tx = "options1: " + options1 + "\n"
                        + "options2: " + options2 + "\n"
                        + "options3: " + options3;
            }
        });
        optionsPicker = pickerBuilder.build();
        // Passing two lists makes a two-level picker, so options3 in the callbacks is never used.
        optionsPicker.setPicker(departments, departmentDetails);//二级选择器
    }

    private void initViews() {
        rootLayout = (LinearLayout) rootView.findViewById(R.id.activity_register_ll);
        nameEdit = (EditText) rootView.findViewById(R.id.register_edit_name);
        hospitalEdit = (EditText) rootView.findViewById(R.id.register_edit_hospital);
        familyText = (TextView) rootView.findViewById(R.id.register_edit_family);
        addressText = (TextView) rootView.findViewById(R.id.register_edit_tvdizhi);

        Spinner spinnerTitle = (Spinner) rootView.findViewById(R.id.spinner3);
        spinnerTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected item view is kept so submit can read the chosen title from it. It
                // is restyled on every selection.
                titleText = (TextView) view;
                titleText.setTextColor(getResources().getColor(R.color.colorspinner));
                titleText.setTextSize(14);
                titleText.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        certificateEdit = (EditText) rootView.findViewById(R.id.register_edit_etzz);
        yearEdit = (EditText) rootView.findViewById(R.id.register_edit_etyear);
        submitButton = (Button) rootView.findViewById(R.id.register_button_bttow);


        Spinner spinnerGender = (Spinner) rootView.findViewById(R.id.spinner2);
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                genderText = (TextView) view;
                genderText.setTextColor(getResources().getColor(R.color.colorspinner));
                genderText.setTextSize(14);
                genderText.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The keyboard is hidden before either picker opens so it does not cover the picker.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        familyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (optionsPicker == null) return;
                optionsPicker.show();
            }
        });

        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showAddressPicker();
            }
        });


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                String hospital = hospitalEdit.getText().toString();
                String title = titleText.getText().toString();
                String zz = certificateEdit.getText().toString();
                String gender = genderText.getText().toString();
                String year = yearEdit.getText().toString();
                // The placeholder "请选择职称" counts as no title chosen. districtCode is the only
                // collected value not checked here.
                if (name.equals("") || hospital.equals("") || title.equals("请选择职称") ||
                        zz.equals("") || officeDetailId.equals("")
                        || gender.equals("") || officeName.equals("") || provinceCode.equals("") ||
                        cityCode.equals("") || year.equals("")) {
                    Toast.makeText(getContext(), "请将信息输入完整", Toast.LENGTH_LONG).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("hospital", hospital);
                    // Maps the title text to a code from 1 to 6; for example, "主治医师" gives "4". A
                    // title matching none of the six leaves "call" out of the bundle.
                    if (title.equals("知名专家")) {
                        bundle.putString("call", "1");
                    } else if (title.equals("主任医师")) {
                        bundle.putString("call", "2");
                    } else if (title.equals("副主任医师")) {
                        bundle.putString("call", "3");
                    } else if (title.equals("主治医师")) {
                        bundle.putString("call", "4");
                    } else if (title.equals("医师")) {
                        bundle.putString("call", "5");
                    } else if (title.equals("医学生")) {
                        bundle.putString("call", "6");
                    }
                    bundle.putString("zz", zz);
                    bundle.putString("officeDetailId", officeDetailId);
                    bundle.putString("gender", gender);
                    bundle.putString("family", officeName);
                    bundle.putString("provinceCode", provinceCode);
                    bundle.putString("cityCode", cityCode);
                    bundle.putString("districtCode", districtCode);
                    bundle.putString("year", year);
                    // Reports step 2 to the host with every collected field.
                    listener.onStepFinished(2, bundle);
                }
            }
        });
        // Runs each time the view is created. parseOfficeList then appends to the department
        // lists, which live as long as the fragment instance.
        requestOfficeList();
    }

    /**
     * Opens a new full-screen address popup on each tap. Confirming an address stores its text and
     * the three codes, then closes the popup.
     */
    private void showAddressPicker() {
        PopupWindow mPopupWindow = new PopupWindow(getContext());
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_address_picker, null, false);
        AddressPickerView addressPickerView = (AddressPickerView) contentView.findViewById(R.id.apvAddress);
        addressPickerView.setOnAddressPickerSure(new AddressPickerView.OnAddressPickerSureListener() {
            @Override
            public void onAddressPicked(String address, String provincecode, String citycode, String areacode) {
                addressText.setText(address);
                provinceCode = provincecode;
                cityCode = citycode;
                districtCode = areacode;
                mPopupWindow.dismiss();
            }
        });
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ApplyFragmentListener, or attaching throws.
        if (context instanceof ApplyFragmentListener) {
            listener = (ApplyFragmentListener) context;
        } else {
            throw new IllegalArgumentException("activity must implements RegisterFragmentInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and initViews runs before the view is returned.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_register_two, null);
        initViews();
        return rootView;
    }
}
