/*
 * Lets the user rename the connected device's Bluetooth name through a remote communication
 * service. When the service connects, the code reads the name prefix and either asks for the
 * current name, which BluetoothNameReceived puts into the editor, or restores text kept from
 * before a configuration change. Apply sends the typed name. BluetoothNameSet then shows a
 * confirmation and stores the prefix plus the name on the current clamp.
 */
package com.selmeTra;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import communication.CommunicationService;
import communication.InstanceCommunicationCallBack;

public class RenameDevice extends GeneralActivity implements android.view.View.OnClickListener
{

    public static String TAG = "RenameDevice";

    TextView prefixDevice;
    EditText editText;
    String prefix;
    /**
     * Editor text kept from before a configuration change; null on a fresh start.
     */
    String dataSaved = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Gen_SetMainLayout(R.layout.mainrenamedevice);
        Gen_SetActionbarTitle(getString(R.string.title_rename_Device), null);
        Gen_SetActionbarFirstIcon();
        Gen_HideTitlebar();

        prefixDevice = (TextView) (findViewById(R.id.prefix));
        editText = (EditText) (findViewById(R.id.newnameDevice));
        ((Button) findViewById(R.id.applyChanges)).setOnClickListener(this);
        dataSaved = (String) getLastCustomNonConfigurationInstance();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.applyChanges)
        {
            try {
                // Only the typed part is sent; the prefix is added back on confirmation.
                remoteICommunicationService.setBluetoothName(editText.getText().toString());
            } catch (RemoteException e) {
                Log.e(TAG, "setBluetoothName Failed", e);
            }
        }

    }
    public void DisplayToastMessage(String name){

        // With prefix "P-" and name "Lab", the full name appears as "<P-Lab>".
        showPopupWindow(getString(R.string.Bluetooth_Name_Set) + "<" + prefix + name +   "> \n" + getString(R.string.Bluetooth_Name_Change), LONG_DELAY);
    }
    public InstanceCommunicationCallBack mCallBack = new InstanceCommunicationCallBack()
    {
        public void BluetoothNameReceived(String bluetoothName) throws RemoteException {
        	editText.setText(bluetoothName);
        	editText.setSelection(editText.getText().length());
        };
        public void notificationConnectionLost(String address)
        {Gen_DisplayConnectionLost_GoHome();}

        
        public void BluetoothNameSet(String name) throws RemoteException
        {
            DisplayToastMessage(name);
            // The stored name is updated only when a clamp is current.
            if(CommunicationService.mCurrentClamp != null)
            CommunicationService.mCurrentClamp.setBluetoothName(prefix + name);
             
         };
        


    };

    public InstanceCommunicationCallBack getmCallback()
    {
        return mCallBack;
    }
    public void onCommunicationServiceConnected()
    {
        super.onCommunicationServiceConnected();
        try {
            // Read before the name, because the confirmation message and the stored clamp name
            // both use it.
            prefix = remoteICommunicationService.getPrefixName();
            prefixDevice.setText(prefix);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The device's current name is requested only on a fresh start; the answer arrives in
        // BluetoothNameReceived.
        if(dataSaved ==null)
    	{
        try
        {
               remoteICommunicationService.getBluetoothName();
        }
        catch (RemoteException e)
        {
               e.printStackTrace();
        }
         }else
     	{
        	editText.setText(dataSaved);
        	editText.setSelection(editText.getText().length());
     	} 
   }
    
    public  Object onRetainCustomNonConfigurationInstance()
    {
        // Returns the typed text to the next instance, where onCreate reads it into dataSaved.
        return editText.getText().toString();
        
    }

}
