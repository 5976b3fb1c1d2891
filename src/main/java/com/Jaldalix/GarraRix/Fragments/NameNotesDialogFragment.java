/*
 * Modal dialog for editing a memory slot's name and notes. onCreate reads the slot index, skin and
 * sunlight flag from the arguments, and onCreateView then picks a layout from those values,
 * attaches input filters to the name and prefills both fields from
 * StorageFactory.currentMemoryValues. Save writes the edited text into that shared object,
 * persists it through MemorySlotsDataAccess and dismisses; Cancel dismisses without changing
 * anything.
 */
package com.Jaldalix.GarraRix.Fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Jaldalix.GarraRix.DataStructure.Skins;
import com.Jaldalix.GarraRix.R;
import com.Jaldalix.GarraRix.Utility.StorageFactory;
import com.Jaldalix.GarraRix.db.MemorySlotsDataAccess;

public class NameNotesDialogFragment extends DialogFragment {

    int currentMemory;
    TextView textName;
    TextView textNotes;
    TextView textViewMemoryId;
    ImageView buttonSave;
    ImageView buttonCancel;
    boolean _sunlight;
    Skins _skin;

    public NameNotesDialogFragment() {
        // Empty constructor is required for DialogFragment
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Theme 0 tells DialogFragment to choose its default theme for the given style.
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = 0;
        setStyle(style, theme);


        Bundle args = getArguments();
        // The arguments must be present, or getArguments() returns null and this line throws; a
        // missing MemIndex reads as 0.
        currentMemory = args.getInt("MemIndex");

        // A missing Skin key gives null and the switch throws; an unknown name becomes NONE,
        // unlike ParseArgs, which keeps the previous value.
        String skin = args.getString("Skin");
        switch (skin) {
            case "RED":
                _skin = Skins.RED;
                break;
            case "INDUSTRIAL":
                _skin = Skins.INDUSTRIAL;
                break;
            default:
                _skin = Skins.NONE;
                break;
        }


        // A missing Sunlight key reads as false.
        _sunlight = args.getBoolean("Sunlight");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The industrial layout is used only when sunlight is off and the skin is not RED, so both
        // INDUSTRIAL and NONE get it; sunlight mode always gets the standard layout.
        View view;

        // Inflate the layout for this fragment and store it in a variable to return from onCreateView
        if (!_sunlight && _skin != Skins.RED)
            view = inflater.inflate(R.layout.name_notes_dlg_industrial, null);
        else
            view = inflater.inflate(R.layout.name_notes_dlg, null);

        // Find the EditText in the dialog view
        textName = (TextView) view.findViewById(R.id.NN_editTextName);
        textNotes = (TextView) view.findViewById(R.id.NN_editTextNotes);
        buttonSave = (ImageView)view.findViewById(R.id.NN_buttonSave);
        buttonCancel= (ImageView) view.findViewById(R.id.NN_buttonCancel);


        textViewMemoryId = (TextView) view.findViewById(R.id.NN_MemoryIndexText);
       textViewMemoryId.setText("Memory: " + currentMemory);


        // Back presses and outside taps do not close the dialog, so only the Save and Cancel
        // buttons dismiss it.
        setCancelable(false);

        // Returning null accepts the typed text unchanged; otherwise the allowed characters alone
        // replace it, so typing "a/b" inserts "ab".
        InputFilter charfilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder(end - start);
                boolean found = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (isCharAllowed(c))
                        sb.append(c);
                    else
                        found = true;
                }
                if (found) {  // drop the restricted chars, keeping spans of the rest
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(sb);
                        TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                        return sp;
                    } else {
                        return sb;
                    }
                } else {
                    return null;
                }
            }

            private boolean isCharAllowed(char c) {
                // A newline is in this set too, so the name cannot span lines.
                String filteredString = "|\\/?*<\":>\n";
                int i = filteredString.indexOf(c);
                if(i == -1)
                    return true;
                else
                    return false;
            }
        };



        // The filters run in array order: restricted characters are removed first, then the result
        // is capped at 15 characters. The notes field has no filters.
        textName.setFilters(new InputFilter[]{charfilter,new InputFilter.LengthFilter(15)});


        buttonSave.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Writing into the shared currentMemoryValues object first lets other code that
                // reads it see the new text, not only the database.
                StorageFactory.currentMemoryValues.name = textName.getText().toString();
                StorageFactory.currentMemoryValues.notes = textNotes.getText().toString();

                MemorySlotsDataAccess msda = new MemorySlotsDataAccess(getActivity());
                // The update is keyed by the slot index taken from the arguments in onCreate.
                msda.UpdateSlotNameNotes(currentMemory,StorageFactory.currentMemoryValues.name,StorageFactory.currentMemoryValues.notes);
                dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The filters are already attached, so setText runs the stored name through them as well,
        // and any restricted characters are removed and it is cut to 15 characters.
        textName.setText(StorageFactory.currentMemoryValues.name);
        textNotes.setText(StorageFactory.currentMemoryValues.notes);
        return view;
    }

}
