/*
 * Shows a dialog listing each SIM's name and hands the SIM the user taps to the listener.
 * newIntance stores the list and the listener in plain fields, and onCreateDialog reads them, so
 * both must be set before the dialog is shown.
 */
package rentavio.sms.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import rentavio.sms.Interface.OnSimCardListener;
import rentavio.sms.model.SIM;

import java.util.ArrayList;

/**
 * Lists the SIMs by name and hands the picked one to the listener.
 */
public class SimDialogFragment extends DialogFragment {

    private ArrayList<SIM> SIMCardArrayList;
    private OnSimCardListener listener;

    public static SimDialogFragment newIntance(ArrayList<SIM> SIMCardArrayList, OnSimCardListener listener) {
        SimDialogFragment fragment = new SimDialogFragment();
        fragment.SIMCardArrayList = SIMCardArrayList;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Row i shows the name of list entry i, so the row index `which` maps straight back to its
        // SIM. An empty list gives a dialog with only the title.
        String[] names = new String[SIMCardArrayList.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = SIMCardArrayList.get(i).getName();
        }
        // A picked entry closes the dialog by itself.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Choisissez une carte SIM")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSimCardSelected(SIMCardArrayList.get(which));
                    }
                })
                .create();
    }
}
