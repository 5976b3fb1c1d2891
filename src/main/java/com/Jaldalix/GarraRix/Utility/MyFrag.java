/*
 * A Fragment that carries an integer ID, stored by setFragID and read back by getFragID.
 */
package com.Jaldalix.GarraRix.Utility;

import android.support.v4.app.Fragment;

public class MyFrag extends Fragment {

    private int fragid;

    public void setFragID(int f){
        fragid = f;
    }

    public int getFragID(){
        return fragid;
    }

}
