/*
 * Shows OCR results as an editable form and returns the edited result as JSON. toListItems turns
 * an OCR JSON string into labelled rows chosen by document code, plus an optional extra choice
 * row. create stores the rows and callbacks, and show builds the dialog. Choice rows open a list
 * picker; date rows open JYOcrDateDialog. On OK, each row's key names a JYOcrObj field that is
 * filled by reflection. checkOcr validates the object and keeps the dialog open with a toast on
 * failure. On success the object is serialized to JSON and handed to OnOcrOK. create must be
 * called before show.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.cpic.appstore.R;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class JYOcrDialog {

    private Activity act = null;
    private Dialog ocrDialog = null;
    private OnOcrOK onOK = null;
    private LayoutInflater inflater = null;
    private String titleString = null;
    private DialogInterface.OnCancelListener doCancel = null;

    private List<JYOcrItem> listItem = null;
    private Gson gson = null;

    public JYOcrDialog(Activity act) {
        this.act = act;
        inflater = LayoutInflater.from(act);
        gson = new Gson();
    }

    public void create(String titleString, List<JYOcrItem> listItem, final OnOcrOK onOK, final DialogInterface.OnCancelListener doCancel) {
        this.titleString = titleString;
        // A null list becomes empty, so show then renders a form with no rows.
        this.listItem = listItem != null ? listItem : new ArrayList<JYOcrItem>();
        this.onOK = onOK;
        this.doCancel = doCancel;
    }

    @SuppressLint("InflateParams")
    public void show() {
        // Any earlier dialog is dismissed before a new one replaces it in ocrDialog.
        dismiss();
        ocrDialog = new Dialog(act, R.style.JYOcrDialog);
        View view = inflater.inflate(R.layout.jy_ocr_dialog, null, false);
        ((TextView) view.findViewById(com.zenbeno.sdk.R.id.title)).setText(titleString);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<JYOcrItem> items = new ArrayList<JYOcrItem>();
                // Rows are found from the OK button's parent, so the button and listLayout must
                // share a parent in jy_ocr_dialog.
                ViewGroup layout = (ViewGroup) ((View) v.getParent()).findViewById(R.id.listLayout);
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View row = layout.getChildAt(i);
                    TextView tv_name = (TextView) row.findViewById(R.id.name);
                    TextView tv_value = (TextView) row.findViewById(R.id.value);
                    String name = tv_name.getText().toString();
                    // The key is the tag set on the name view when the row was built, and it names
                    // a JYOcrObj field.
                    String key = tv_name.getTag().toString();
                    String value = tv_value.getText().toString();
                    // Picker rows are read the same way, through their displayed text.
                    items.add(new JYOcrItem(name, key, value));
                }
                JYOcrObj ocrObj = createJYOcrObj(items);
                // On failure checkOcr has already shown its messages and the dialog stays open for
                // correction.
                if (checkOcr(ocrObj)) {
                    dismiss();
                    if (onOK != null) onOK.onOK(toOcrString(ocrObj));
                }
            }
        });
        ViewGroup layout = (ViewGroup) view.findViewById(R.id.listLayout);
        layout.removeAllViews();
        for (JYOcrItem item : listItem) {
            View row = inflater.inflate(R.layout.jy_ocr_dialog_item, layout, false);
            TextView tv_name = (TextView) row.findViewById(R.id.name);
            final TextView et_value = (TextView) row.findViewById(R.id.value);
            tv_name.setText(item.name);
            tv_name.setTag(item.key);
            et_value.setText(item.value);
            // The tag carries the comma-separated choices for selectDialog; it is null for plain
            // and date rows.
            et_value.setTag(item.selectValues);
            // Choice is tested before date, so an item with both opens the list picker.
            if (item.isSelect()) {
                // Removing the key listener blocks typing, so the value changes only through the
                // picker.
                et_value.setKeyListener(null);
                et_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast requires the value view in jy_ocr_dialog_item to be an
                        // EditText.
                        selectDialog((EditText) v);
                    }
                });
            } else if (item.isDate()) {
                et_value.setKeyListener(null);
                et_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateDialog((EditText) v);
                    }
                });
            }
            layout.addView(row);
        }
        if (doCancel != null) ocrDialog.setOnCancelListener(doCancel);
        ocrDialog.setContentView(view);
        ocrDialog.show();
    }

    private void selectDialog(final EditText edit) {
        // Choices are the tag split on commas; for "男,女", tapping index 1 writes "女".
        final String[] values = edit.getTag().toString().split(",");
        new AlertDialog.Builder(act).setItems(values, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                edit.setText(values[which]);
            }
        }).create().show();
    }

    /**
     * The picker opens on the field's current text and writes back a yyyy-MM-dd string, which is
     * the format check_vehicle_license_main_register_date expects.
     */
    private void dateDialog(final EditText edit) {
        String text = edit.getText().toString();
        JYOcrDateDialog dateDialog = new JYOcrDateDialog(act);
        dateDialog.create(text, new JYOcrDateDialog.OnDateSelect() {
            @Override
            public void onSelect(String date, int year, int month, int day) {
                edit.setText(date);
            }
        });
        dateDialog.show();
    }

    public void dismiss() {
        if (ocrDialog != null) {
            ocrDialog.dismiss();
        }
    }

    /**
     * Labels for document codes 1, 2, 3 and 6 (ID card, bank card, driving licence, vehicle
     * licence), the same codes toListItems handles; any other code gives an empty string.
     */
    public String getCodeName(int fileCode) {
        if (fileCode == 1) return "身份证";
        if (fileCode == 2) return "银行卡";
        if (fileCode == 3) return "驾驶证";
        if (fileCode == 6) return "行驶证";
        return "";
    }

    /**
     * Row keys are JYOcrObj field names so createJYOcrObj can write edited values back. For codes
     * 1, 2, 3 and 6, a null OCR string makes Gson return null, so the first field read throws. Any
     * exception, including a null detailObj, makes the method return null instead of a list.
     */
    public List<JYOcrItem> toListItems(int fileCode, String ocrString, JYPictureDetailObj detailObj) {
        List<JYOcrItem> listItem = new ArrayList<JYOcrItem>();
        try {
            JYOcrObj ocrObj = GsonInstrumentation.fromJson(gson, ocrString, JYOcrObj.class);
            if (fileCode == 1) {
                listItem.add(new JYOcrItem("姓名", "name", ocrObj.name));
                // The sex row is a choice of the two values check_sex accepts.
                listItem.add(new JYOcrItem("性别", "sex", ocrObj.sex, "男,女"));
                listItem.add(new JYOcrItem("证件号码", "id_number", ocrObj.id_number));
                listItem.add(new JYOcrItem("详细地址", "address", ocrObj.address));
            } else if (fileCode == 2) {
                listItem.add(new JYOcrItem("银行卡号", "card_number", ocrObj.card_number));
            } else if (fileCode == 3) {
                listItem.add(new JYOcrItem("姓名", "name", ocrObj.name));
                listItem.add(new JYOcrItem("性别", "sex", ocrObj.sex, "男,女"));
                listItem.add(new JYOcrItem("驾驶证号", "driving_license_main_number", ocrObj.driving_license_main_number));
                listItem.add(new JYOcrItem("详细地址", "address", ocrObj.address));
            } else if (fileCode == 6) {
                listItem.add(new JYOcrItem("车牌号", "vehicle_license_main_plate_num", ocrObj.vehicle_license_main_plate_num));
                listItem.add(new JYOcrItem("车架号", "vehicle_license_main_vin", ocrObj.vehicle_license_main_vin));
                // The true flag makes this a date-picker row.
                listItem.add(new JYOcrItem("发证日期", "vehicle_license_main_register_date", ocrObj.vehicle_license_main_register_date, true));
                listItem.add(new JYOcrItem("发动机号", "vehicle_license_main_engine_no", ocrObj.vehicle_license_main_engine_no));
                listItem.add(new JYOcrItem("车主", "vehicle_license_main_owner", ocrObj.vehicle_license_main_owner));
            } else {
                listItem.clear();
            }
            // The extra choice row is added only when both a name and choices are given, for any
            // code. Its key fills JYOcrObj.ocrSelectKey. It starts empty, so check_ocrSelectKey
            // rejects it until something is picked.
            if(!TextUtils.isEmpty(detailObj.getOcrSelectName()) && !TextUtils.isEmpty(detailObj.getOcrSelectValues())){
                listItem.add(new JYOcrItem(detailObj.getOcrSelectName(), "ocrSelectKey", "", detailObj.getOcrSelectValues()));
            }
        } catch (Exception e) {
            listItem = null;
        }
        return listItem;
    }

    /**
     * Only non-null fields are checked. Fields without a row stay null in a fresh JYOcrObj and are
     * skipped, while every row yields a non-null string. All failures are collected and shown
     * together in one long toast.
     */
    public boolean checkOcr(JYOcrObj ocrObj) {
        StringBuffer sb = new StringBuffer();
        if (ocrObj.name != null) appendCheck(sb, check_name(ocrObj.name));
        if (ocrObj.id_number != null) appendCheck(sb, check_id_number(ocrObj.id_number));
        // For a driving licence there is no id_number row, so only the value itself is checked.
        if (ocrObj.sex != null) appendCheck(sb, check_sex(ocrObj.sex, ocrObj.id_number));

        if (ocrObj.driving_license_main_number != null)
            appendCheck(sb, check_driving_license_main_number(ocrObj.driving_license_main_number));

        if (ocrObj.address != null) appendCheck(sb, check_address(ocrObj.address));

        if (ocrObj.vehicle_license_main_plate_num != null)
            appendCheck(sb, check_vehicle_license_main_plate_num(ocrObj.vehicle_license_main_plate_num));
        if (ocrObj.vehicle_license_main_vin != null)
            appendCheck(sb, check_vehicle_license_main_vin(ocrObj.vehicle_license_main_vin));
        if (ocrObj.vehicle_license_main_engine_no != null)
            appendCheck(sb, check_vehicle_license_main_engine_no(ocrObj.vehicle_license_main_engine_no));
        if (ocrObj.vehicle_license_main_register_date != null)
            appendCheck(sb, check_vehicle_license_main_register_date(ocrObj.vehicle_license_main_register_date));
        if (ocrObj.ocrSelectKey != null)
            appendCheck(sb, check_ocrSelectKey(ocrObj.ocrSelectKey));
        if (ocrObj.card_number != null)
            appendCheck(sb, check_card_number(ocrObj.card_number));
        if (ocrObj.vehicle_license_main_owner != null)
            appendCheck(sb, check_vehicle_license_main_owner(ocrObj.vehicle_license_main_owner));
        if (sb.length() != 0) {
            Toast.makeText(act, sb.toString(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * A null message means the check passed; newlines go only between messages.
     */
    private void appendCheck(StringBuffer sb, String check_msg) {
        if (check_msg == null) return;
        if (sb.length() > 0) sb.append("\n");
        sb.append(check_msg);
    }

    public String toOcrString(JYOcrObj ocrObj) {
        // Gson leaves null fields out by default, so the JSON holds only the fields that had rows.
        return GsonInstrumentation.toJson(gson, ocrObj);
    }

    public interface OnOcrOK {
        public void onOK(String ocrJsonString);
    }

    private JYOcrObj createJYOcrObj(List<JYOcrItem> items) {
        JYOcrObj ocrObj = new JYOcrObj();
        // A row whose key is not a JYOcrObj field throws inside setValue and is skipped without
        // notice.
        for (JYOcrItem item : items) {
            try {
                setValue(ocrObj, item.key, item.value);
            } catch (Exception e) {
            }
        }
        return ocrObj;
    }

    private void setValue(Object obj, String key, String value) throws Exception {
        // getDeclaredField looks only at fields declared on the object's own class.
        Field field = obj.getClass().getDeclaredField(key);
        boolean wasAccessible = field.isAccessible();
        field.setAccessible(true);
        field.set(obj, value);
        // Restores the field's previous accessibility flag after the write.
        field.setAccessible(wasAccessible);
    }

    private String check_name(String value) {
        if (value.length() <= 0) return "姓名不得为空";
        // Lengths count UTF-16 chars, so ten Chinese characters pass and eleven fail.
        if (value.length() > 10) return "姓名需在10个字符以内";
        return null;
    }

    private String check_id_number(String value) {
        if (value.length() <= 0) return "证件号码不得为空";
        if (value.length() != 18 && value.length() != 15) return "证件号码应为18位或15位";
        return null;
    }

    private String check_sex(String value, String id_number) {
        if (value.length() <= 0) return "性别不得为空";
        if (!value.equals("男") && !value.equals("女")) return "性别必须是男或女";
        if (id_number != null) {
            if (id_number.length() == 18) {
                // The 17th character of an 18-digit number, or the last of a 15-digit one, is the
                // sex digit. Char codes of digits share the digit's parity, since '0' is 48. '3'
                // is 51, which is odd, so 男 is expected.
                boolean isMan = id_number.charAt(16) % 2 == 1;
                if (!value.equals(isMan ? "男" : "女")) return "性别与证件号码不符";
            } else if (id_number.length() == 15) {
                boolean isMan = id_number.charAt(14) % 2 == 1;
                if (!value.equals(isMan ? "男" : "女")) return "性别与证件号码不符";
            }
        }
        return null;
    }

    private String check_driving_license_main_number(String value) {
        if (value.length() <= 0) return "驾驶证号不得为空";
        if (value.length() > 18) return "驾驶证号需在18个字符以内";
        return null;
    }

    private String check_address(String value) {
        if (value.length() <= 0) return "详细地址不得为空";
        if (value.length() > 50) return "详细地址需在50个字符以内";
        return null;
    }

    private String check_vehicle_license_main_plate_num(String value) {
        if (value.length() <= 0) return "车牌号不得为空";
        return null;
    }

    private String check_vehicle_license_main_vin(String value) {
        if (value.length() <= 0) return "车架号不得为空";
        if (value.length() > 17) return "车架号需在17个字符以内";
        return null;
    }

    private String check_vehicle_license_main_engine_no(String value) {
        if (value.length() <= 0) return "发动机号不得为空";
        if (value.length() > 40) return "发动机号需在40个字符以内";
        return null;
    }

    private String check_ocrSelectKey(String value) {
        if(value.length() <= 0) return "客户类型不得为空";
        return null;
    }

    private String check_vehicle_license_main_register_date(String value) {
        if (value.length() <= 0) return "发证日期不得为空";
        try {
            // The date only has to parse with yyyy-MM-dd; the parsed value is discarded.
            new SimpleDateFormat("yyyy-MM-dd").parse(value);
            return null;
        } catch (Exception e) {
            return "发证日期格式不正确";
        }
    }

    private String check_card_number(String value) {
        if (value.length() <= 0) return "银行卡号不得为空";
        return null;
    }

    private String check_vehicle_license_main_owner(String value) {
        if (value.length() <= 0) return "车主不得为空";
        return null;
    }

}
