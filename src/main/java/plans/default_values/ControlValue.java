/*
 * Stores one control's current text and a flag set from its mode letter; only a control created
 * with mode "u" accepts new values.
 */
package plans.default_values;

import com.fenlarel.routeassistant2.MainActivity;

public class ControlValue {
    private String value;
    private boolean isUpdate;
    public static MainActivity main;

    public ControlValue(String pNewValue,String pModifyFlag){
        value = "";
        isUpdate = true;
        value = pNewValue;

        if(pModifyFlag.equals("u"))
            isUpdate = true;
        else
            isUpdate = false;



    }

    /**
     * Returns the stored new value on success, or "" when the control is not updatable, in which
     * case the value stays unchanged.
     */
    public String setValue(String newValue){
        String mValue = "";

        if(isUpdate){
            value = newValue;
            mValue = value;
        }

        return mValue;
    }

    public String getValue(){
        return value;
    }


}
