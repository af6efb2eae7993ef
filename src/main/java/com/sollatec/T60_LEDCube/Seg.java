/*
 * Pairs a label TextView with an optional GlobalData.Seg state and draws the label bright when the
 * segment is on and dim when it is off.
 */
package com.sollatec.T60_LEDCube;

import android.widget.TextView;

public 
class Seg
{
    TextView flag;
    GlobalData.Seg value;
    
    Seg(TextView flag,GlobalData.Seg value)
    {
        this.flag = flag;
        setValue(value);
    }
    
    Seg setValue(GlobalData.Seg value)
    {
        this.value = value;
        return this;
    }
    
    void setFlag(TextView flag)
    {
        this.flag = flag;
    }
    
    void display_seg()
    {
        if (null != value)
            display_seg(value.on);
        else
            display_seg(false);
    }
    
    void display_seg(boolean on)
    {
        if (null != flag)
        {
            // A label reading "MONO" stays bright even when off; a null flag view is ignored.
            if (!on && !flag.getText().equals("MONO"))
                flag.setTextColor(0x409d9c9c);
            else
                flag.setTextColor(0xff9d9c9c);
        }
    }
    
    boolean isBlink()
    {
        // With no Seg value, the segment never blinks.
        return null!=value?value.blink:false;
    }
}
