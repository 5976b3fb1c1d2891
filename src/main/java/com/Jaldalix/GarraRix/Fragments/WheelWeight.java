/*
 * Shows live per-wheel scale readings around a rotatable car image, compares them with a stored
 * memory slot, and lists pair sums and percentages as partial rows. Pad packets arrive through
 * UpdatePadValues, which subtracts the stored zero offsets and writes the net values into the
 * shared StorageFactory.liveWheelValues array (0 LF, 1 RF, 2 LR, 3 RR). BindValues then places
 * those values, the current slot's stored values, the wheel labels and the battery levels on four
 * screen positions according to StorageFactory.currentAngle. BindValuesForSelectedMemory reloads a
 * slot into StorageFactory.currentMemoryValues, and BindWeightItemsInSelectedOrder builds or
 * updates the partial rows in llWWWeightContainer. The slot index, angle and open-dialog flags
 * live in StorageFactory statics, so they survive view rebuilds; InflateLayout must be followed by
 * InitializeLayoutObjects before any binding, because every binding method writes into the view
 * fields that it fills.
 */
package com.Jaldalix.GarraRix.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Jaldalix.GarraRix.Constants.Constants;
import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.BatteryPacket;
import com.Jaldalix.GarraRix.DataStructure.DSMemorySlots;
import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.DataStructure.DSWheelItemIndex;
import com.Jaldalix.GarraRix.DataStructure.PadPacket;
import com.Jaldalix.GarraRix.DataStructure.Skins;
import com.Jaldalix.GarraRix.FireOnDevice;
import com.Jaldalix.GarraRix.PageSelected;
import com.Jaldalix.GarraRix.R;
import com.Jaldalix.GarraRix.Utility.StorageFactory;
import com.Jaldalix.GarraRix.WheelWeights;
import com.Jaldalix.GarraRix.app.SmartLog;
import com.Jaldalix.GarraRix.db.MemoryIndexDataAccess;
import com.Jaldalix.GarraRix.db.MemorySlotsDataAccess;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;
import com.Jaldalix.GarraRix.db.WeightIndexDataAccess;
import com.Jaldalix.GarraRix.db.ZeroWheelValuesDataAccess;
import com.garrarix.util.SystemUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Receives device events through FireOnDevice (pad and battery packets, disconnection, partial
 * reset) and page-selection callbacks through PageSelected. The fields with a leading underscore
 * (_sunlight, _skin, _appMode, _largeLandscape, _showFragToasts) are not declared in this class;
 * they choose the layouts, skins, slot limits and battery display used throughout.
 */
public class WheelWeight extends ActivityBaseFragment implements PageSelected, FireOnDevice {

    /**
     * Car images for the settings car values 1 to 4. onActivityCreated loads them in a normal or a
     * large-landscape variant, and BindCar applies the one that the settings select.
     */
    private Drawable drawableStockCar;
    private Drawable drawableModifiedCar;
    private Drawable drawableIndiF1_car;
    private Drawable drawableKart_car;
    /**
     * Battery indicator images returned by getDrawImage for the empty, good, fair and poor levels;
     * they are loaded once in onActivityCreated and reused on every bind.
     */
    private Drawable drawableBatteryTransparent;
    private Drawable drawableBatteryGood;
    private Drawable drawableBatteryFair;
    private Drawable drawableBatteryPoor;
    /**
     * Per-pad battery indicators, which BindValues fills in rotated order. imageViewMPBattery is
     * the single master pad indicator used in ECONOMY and FULL modes.
     */
    private ImageView imageViewBattery1;
    private ImageView imageViewBattery2;
    private ImageView imageViewBattery3;
    private ImageView imageViewBattery4;
    private ImageView imageViewMPBattery;
    /**
     * Device battery indicator. UpdateDeviceBatteryLevel writes to it only when the current layout
     * has one.
     */
    private ImageView deviceBattery;
    /**
     * Holds the partial rows. Rows are tagged with their Integer item id and borders with a String
     * tag, so repeated runs of BindWeightItemsInSelectedOrder find and reuse them instead of
     * adding duplicates.
     */
    private LinearLayout llWWWeightContainer;
    private Bitmap bmpCustomCar;
    /**
     * Target widths for a custom car image, parsed from string resources. BindCar uses the _ll
     * value in large-landscape mode and clears the car image when the chosen width is not
     * positive.
     */
    private int customCarWidth_ll;
    private int customCarWidth;
    /**
     * Layout that the rotate animations turn around its own centre.
     */
    private RelativeLayout llWWRotateCar;
    private TextView textViewWheel1, textViewWheel2, textViewWheel3, textViewWheel4;
    private TextView textViewMemName;
    private ImageView imageViewEditNotes;
    private ImageView imageViewCar;
    /**
     * The last rotation started. The rotate button checks it so that a new quarter turn begins
     * only when none is running.
     */
    private RotateAnimation rotateAnimation;
    private TextView textViewWheel1Label;
    private TextView textViewWheel2Label;
    private TextView textViewWheel3Label;
    private TextView textViewWheel4Label;
    /**
     * Overwrite confirmation for saving. onStart checks that it is null before reopening the
     * dialog after the activity has been rebuilt.
     */
    private Dialog dialogMemoryFull;
    /**
     * Drawable ids for the border rows between partial rows. InflateLayout chooses them from
     * sunlight mode, skin and _largeLandscape; even row positions use the right wedge and odd ones
     * the left.
     */
    private int residLeftPartialWedge;
    private int residRightPartialWedge;
    /**
     * Inflater kept from onCreateView, so the partial-row task can inflate rows later on the UI
     * thread.
     */
    private LayoutInflater inflator;
    final int ZERO = 0;
    /**
     * Text colours read in onCreate. BindValues resets the wheel text to black in sunlight mode or
     * white otherwise, then turns the left-front position yellow outside sunlight mode.
     */
    int colorWhite;
    int colorYellow;
    int colorBlack;
    /**
     * Stored values of the current memory slot, shown beside each wheel. CheckForSlotZero hides
     * them while slot 0 is selected.
     */
    private TextView textViewWWMemory1;
    private TextView textViewWWMemory2;
    private TextView textViewWWMemory3;
    private TextView textViewWWMemory4;
    private TextView textViewMemoryId;
    private TextView textViewMemorySlot;
    /**
     * Zero-pads confirmation, rebuilt on each tap of the zero button and dismissed by either of
     * its buttons.
     */
    private Dialog dialogZeroPads;
    private ImageView buttonSaveToMemory;
    private ImageView buttonZero;
    /**
     * The name and notes editors and the clear button exist only in large-landscape layouts. They
     * stay null otherwise, and the name and notes code checks textName before using them.
     */
    ImageView buttonClear;
    TextView textName;
    TextView textNotes;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Colours are read once here, before any view exists, because BindValues uses them on
        // every refresh.
        super.onCreate(savedInstanceState);
        Resources res = getResources();

        colorBlack = res.getColor(R.color.black);
        colorWhite = res.getColor(R.color.white);
        colorYellow = res.getColor(R.color.yellow);
        ParseArgs(getArguments());
    }



    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // reinflate and replace
        final ViewGroup rootView = (ViewGroup)getView();


        // Builds the layout for the new configuration inside the existing root view, so the
        // fragment keeps its root while InflateLayout can pick the landscape variant.
        // InitializeLayoutObjects must run on the new tree before BindCar and RotateCar, since
        // both write into the view fields it sets. The new partial container starts empty and is
        // filled on the next BindWeightItemsInSelectedOrder run.
        final ViewGroup newView = InflateLayout(inflater, rootView);

        rootView.removeAllViews();
        rootView.addView(newView);
        InitializeLayoutObjects(newView);
        BindCar();

        // The slot number comes from StorageFactory, which kept its value through the rebuild.
        // RotateCar(true) snaps the new car view to the saved angle and rebinds all wheel values.
        textViewMemorySlot.setText(String.valueOf(StorageFactory.currentMemoryIndex));
        RotateCar(true);
    }

    /**
     * Picks one of four layouts. The _ll variant is used only when _largeLandscape is set, the app
     * is not in ECONOMY mode and the device is currently in landscape; sunlight layouts take
     * precedence over skinned ones. The wedge resources depend only on _largeLandscape, not on
     * orientation. An inflation exception is printed and leaves root null.
     */
    private ViewGroup InflateLayout(LayoutInflater inflater, ViewGroup container) {

        ViewGroup root = null;
        if (_sunlight) {


            try {
                if (_largeLandscape && _appMode != AppModes.ECONOMY && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    root = (ViewGroup) inflater.inflate(
                            R.layout.sunlight_wheel_weights_ll, container, false);
                } else {
                    root = (ViewGroup) inflater.inflate(
                            R.layout.sunlight_wheel_weights, container, false);

                }

                // Sunlight mode uses gray wedges whatever the skin.
                if (_largeLandscape) {
                    residLeftPartialWedge = R.drawable.left_gray_wedge_small_sunlight_screen_lrgland;
                    residRightPartialWedge = R.drawable.right_gray_wedge_small_sunlight_screen_lrgland;
                } else {
                    residLeftPartialWedge = R.drawable.left_gray_wedge_small_sunlight_screen;
                    residRightPartialWedge = R.drawable.right_gray_wedge_small_sunlight_screen;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {

            try {

                if (_largeLandscape && _appMode != AppModes.ECONOMY && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    root = (ViewGroup) inflater.inflate(
                            R.layout.wheel_weight_ll, container, false);
                } else {
                    root = (ViewGroup) inflater.inflate(
                            R.layout.wheel_weight, container, false);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // RED and INDUSTRIAL each have their own wedge set. A skin value matched by neither
            // case leaves the wedge ids from the previous inflation, or 0 on the first one.
            switch (_skin) {
                case RED:


                    if (_largeLandscape) {
                        residLeftPartialWedge = R.drawable.left_red_wedge_small_lrgland;
                        residRightPartialWedge = R.drawable.right_red_wedge_small_lrgland;
                    } else {
                        residLeftPartialWedge = R.drawable.left_red_wedge_small;
                        residRightPartialWedge = R.drawable.right_red_wedge_small;
                    }
                    break;

                case INDUSTRIAL:


                    if (_largeLandscape) {
                        residLeftPartialWedge = R.drawable.left_red_wedge_small_s2_lrgland;
                        residRightPartialWedge = R.drawable.right_red_wedge_small_s2_lrgland;
                    } else {
                        residLeftPartialWedge = R.drawable.left_red_wedge_small_s2;
                        residRightPartialWedge = R.drawable.right_red_wedge_small_s2;
                    }
                    break;
            }
        }

        return root;
    }

    /**
     * Looks up every view the binding code uses and wires the shared onClick listener. It runs
     * after each inflation (onCreateView and onConfigurationChanged), so all view fields refer to
     * the latest tree. Integer.parseInt throws if either width string is not a plain integer.
     */
    private void InitializeLayoutObjects(ViewGroup root) {

        customCarWidth_ll = Integer.parseInt(getResources().getString(R.string.custom_car_width_ll));
        customCarWidth = Integer.parseInt(getResources().getString(R.string.custom_car_width));
        textViewWheel1Label = (TextView) root.findViewById(R.id.textViewWheel1Label);
        textViewWheel2Label = (TextView) root.findViewById(R.id.textViewWheel2Label);
        textViewWheel3Label = (TextView) root.findViewById(R.id.textViewWheel3Label);
        textViewWheel4Label = (TextView) root.findViewById(R.id.textViewWheel4Label);

        //Initialize button battery indicator
        imageViewBattery1 = (ImageView) root.findViewById(R.id.imageViewBattery1);
        imageViewBattery2 = (ImageView) root.findViewById(R.id.imageViewBattery2);
        imageViewBattery3 = (ImageView) root.findViewById(R.id.imageViewBattery3);
        imageViewBattery4 = (ImageView) root.findViewById(R.id.imageViewBattery4);
        imageViewMPBattery = (ImageView) root.findViewById(R.id.MasterPadBatLED);
        llWWWeightContainer = (LinearLayout) root.findViewById(R.id.llWWWeightContainer);

        //Initialize labels that show Memory
        textViewWWMemory1 = (TextView) root.findViewById(R.id.textViewWWMemory1);
        textViewWWMemory2 = (TextView) root.findViewById(R.id.textViewWWMemory2);
        textViewWWMemory3 = (TextView) root.findViewById(R.id.textViewWWMemory3);
        textViewWWMemory4 = (TextView) root.findViewById(R.id.textViewWWMemory4);

        //Initialize Weight Texts
        textViewWheel1 = (TextView) root.findViewById(R.id.textViewWheel1);
        textViewWheel2 = (TextView) root.findViewById(R.id.textViewWheel2);
        textViewWheel3 = (TextView) root.findViewById(R.id.textViewWheel3);
        textViewWheel4 = (TextView) root.findViewById(R.id.textViewWheel4);

        llWWRotateCar = (RelativeLayout) root.findViewById(R.id.llWWRotateCar);
        imageViewCar = (ImageView) root.findViewById(R.id.imageViewCar);

        //Fetch Device battery map
        deviceBattery = (ImageView) root.findViewById(R.id.DevBatLED);

        //Fetch Zero Button
        buttonZero = (ImageView) root.findViewById(R.id.buttonZero);
        // All the screen buttons share the one onClick listener, which dispatches on view id.
        buttonZero.setOnClickListener(onClick);

        //Fetch Memory Decrease Button
        ImageView buttonMemoryDecrease = (ImageView) root.findViewById(R.id.buttonMemoryDecrease);
        buttonMemoryDecrease.setOnClickListener(onClick);

        //Fetch Memory Increase Button
        ImageView buttonMemoryIncrease = (ImageView) root.findViewById(R.id.buttonMemoryIncrease);
        buttonMemoryIncrease.setOnClickListener(onClick);

        //Fetch save to memory Button
        buttonSaveToMemory = (ImageView) root.findViewById(R.id.buttonSaveToMemory);
        buttonSaveToMemory.setOnClickListener(onClick);

        //Fetch RotateButton
        ImageView imageViewWWRotate = (ImageView) root.findViewById(R.id.imageViewWWRotateButton);

        textViewMemorySlot = (TextView) root.findViewById(R.id.textViewMemorySlot);

        // Large-landscape layouts edit the name and notes inline. Other layouts show the name only
        // and open NameNotesDialogFragment from the edit button.
        if(_largeLandscape){
            textName = (TextView)root.findViewById(R.id.NN_editTextName);
            textNotes = (TextView)root.findViewById(R.id.NN_editTextNotes);
            buttonClear = (ImageView)root.findViewById(R.id.NN_buttonClear);
            textViewMemoryId = (TextView)root.findViewById(R.id.NN_MemoryIndexText);

            //restrict special charaters in name box
            // text formatting filter
            InputFilter charfilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    boolean keepOriginal = true;
                    StringBuilder sb = new StringBuilder(end - start);
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        if (isCharAllowed(c))
                            sb.append(c);
                        else
                            keepOriginal = false;
                    }
                    if (keepOriginal)
                        return null;
                    else {
                        if (source instanceof Spanned) {
                            SpannableString sp = new SpannableString(sb);
                            TextUtils.copySpansFrom((Spanned) source, start, sb.length(), null, sp, 0);
                            return sp;
                        } else {
                            return sb;
                        }
                    }
                }

                // A character is allowed exactly when it does not occur in ds.
                private boolean isCharAllowed(char c) {

                    String ds = "|\\/?*<\":>\n"; // the disallowed characters
                    if (ds.indexOf(c) == -1)
                        return true;
                    else
                        return false;
                }
            };
            if(textName!=null) {
                // The filters run in order: disallowed characters are removed first, then the name
                // is cut to 15 characters.
                textName.setFilters(new InputFilter[] {charfilter, new InputFilter.LengthFilter(15)});

                // One watcher serves both fields, so any edit to either one saves both name and
                // notes to the current slot at once. textNotes is used as present whenever
                // textName is found.
                final TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // do nothing
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // do nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        storeNameNotesData(StorageFactory.currentMemoryIndex, textName, textNotes);
                    }
                };

                textName.addTextChangedListener(textWatcher);
                textNotes.addTextChangedListener(textWatcher);
                root.findViewById(R.id.NN_buttonSaveNotes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves again on request and hides the keyboard, so the user gets explicit
                        // feedback that editing is done.
                        storeNameNotesData(StorageFactory.currentMemoryIndex, textName, textNotes);
                        SystemUtil.hideKeyboard(getActivity());
                    }
                });
                buttonClear.setOnClickListener(new View.OnClickListener() {

                    Dialog dialogClearConfirm;
                    @Override
                    public void onClick(View v) {
                        // A new confirmation dialog is built on each tap, using the layout that
                        // matches sunlight mode or skin. It cannot be cancelled by touching
                        // outside, so only its two buttons close it.
                        dialogClearConfirm = new Dialog(getActivity());
                        dialogClearConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogClearConfirm.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialogClearConfirm.setCancelable(false);
                        if (_sunlight) {
                            dialogClearConfirm.setContentView(R.layout.confirm_clear_namenotes_dialog_sunlight);
                        } else if (_skin == Skins.RED) {
                            dialogClearConfirm.setContentView(R.layout.confirm_clear_namenotes_dialog);
                        } else {
                            dialogClearConfirm.setContentView(R.layout.confirm_clear_namenotes_dialog_industrial);
                        }
                        dialogClearConfirm.show();

                        View buttonClearNo = dialogClearConfirm.findViewById(R.id.buttonClearNotesNo);
                        View buttonClearYes = dialogClearConfirm.findViewById(R.id.buttonClearNotesYes);

                        buttonClearNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogClearConfirm.dismiss();
                            }
                        });

                        buttonClearYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                //Logic for clear...
                                dialogClearConfirm.dismiss();
                                // Clears the cached slot values first so other bindings read empty
                                // text, then the editors (whose watcher also saves), then the
                                // database row for the current slot.
                                StorageFactory.currentMemoryValues.name="";
                                StorageFactory.currentMemoryValues.notes="";
                                textName.setText("");
                                textNotes.setText("");
                                MemorySlotsDataAccess msda = new MemorySlotsDataAccess(getActivity());
                                msda.UpdateSlotNameNotes(StorageFactory.currentMemoryIndex,"","");
                            }
                        });
                    }
                });

            }
        }else {
            textViewMemName = (TextView) root.findViewById(R.id.MemoryName);
            imageViewEditNotes = (ImageView) root.findViewById(R.id.ButtonEditNotes);

        }

        // In LEGACY_FULL mode the pad battery row container is emptied. The battery image fields
        // keep the references that were found before the removal.
        if(_appMode==AppModes.LEGACY_FULL){
            LinearLayout llPadBat = (LinearLayout)root.findViewById(R.id.llPadBatt);
            if(llPadBat!=null){
                llPadBat.removeAllViews();
            }
        }
        //Bind click event handlers
        imageViewWWRotate.setOnClickListener(onClick);
        if(imageViewEditNotes!=null) {
            imageViewEditNotes.setOnClickListener(onClick);
        }


        // The industrial skin reuses the red layouts and swaps in s2 backgrounds for the buttons,
        // memory circle, weight and partial backgrounds, divider and car circle. The
        // large-landscape variant also restyles the rotate arrow and the notes buttons when they
        // are present.
        if (_skin == Skins.INDUSTRIAL && !_sunlight) {
            //set buttons and circle background

            RelativeLayout carcircle =(RelativeLayout) root.findViewById(R.id.llWWRotateCar);

            if (_largeLandscape) {
                buttonZero.setBackgroundResource(R.drawable.zero_button_red_screen_s2_lrgland);
                buttonMemoryIncrease.setBackgroundResource(R.drawable.right_arrow_red_screen_s2_lrgland);
                buttonMemoryDecrease.setBackgroundResource(R.drawable.left_arrow_red_screen_s2_lrgland);
                buttonSaveToMemory.setBackgroundResource(R.drawable.save_to_memory_button_red_screen_s2_lrgland);
                imageViewWWRotate.setBackgroundResource(R.drawable.rotate_wheel_weights_button_red_screen_s2_lrgland);

                LinearLayout memoryCircle = (LinearLayout) root.findViewById(R.id.memory_index_circle);
                memoryCircle.setBackgroundResource(R.drawable.memory_circle_red_screen_s2_lrgland);

                ImageView rotateCarArrow = (ImageView) root.findViewById(R.id.ivRotateCarArrow);
                if (rotateCarArrow != null) {
                    rotateCarArrow.setBackgroundResource(R.drawable.arrow_red_screen_s2_lrgland);
                }

                View btnSaveNN =  root.findViewById(R.id.NN_buttonSaveNotes);
                if( btnSaveNN!=null){
                    btnSaveNN.setBackgroundResource(R.drawable.save_notes_button_red_screen_s2_lrgland);
                    root.findViewById(R.id.NN_buttonClear).setBackgroundResource(R.drawable.erase_notes_button_red_screen_s2_lrgland);
                }

                RelativeLayout weightbackground = (RelativeLayout)root.findViewById(R.id.weight_background);
                weightbackground.setBackgroundResource(R.drawable.black_background_s2_lrgland);

                LinearLayout partialbackground = (LinearLayout)root.findViewById(R.id.partial_background);
                partialbackground.setBackgroundResource(R.drawable.red_background_s2_lrgland);

                ImageView divider = (ImageView)root.findViewById(R.id.divider_wedge);
                divider.setBackgroundResource(R.drawable.left_red_wedge_big_s2_lrgland);

                carcircle.setBackgroundResource(R.drawable.car_circle_background_s2_lrgland);


            } else {
                buttonZero.setBackgroundResource(R.drawable.zero_button_red_screen_s2);
                buttonMemoryIncrease.setBackgroundResource(R.drawable.right_arrow_red_screen_s2);
                buttonMemoryDecrease.setBackgroundResource(R.drawable.left_arrow_red_screen_s2);
                buttonSaveToMemory.setBackgroundResource(R.drawable.save_to_memory_button_red_screen_s2);
                imageViewWWRotate.setBackgroundResource(R.drawable.rotate_wheel_weights_button_red_screen_s2);
                if (imageViewEditNotes != null) {
                    imageViewEditNotes.setBackgroundResource((R.drawable.notes_button_red_screen_s2));
                }

                LinearLayout memoryCircle = (LinearLayout) root.findViewById(R.id.memory_index_circle);
                memoryCircle.setBackgroundResource(R.drawable.memory_circle_red_screen_s2);


                RelativeLayout weightbackground = (RelativeLayout)root.findViewById(R.id.weight_background);
                weightbackground.setBackgroundResource(R.drawable.black_background_color_ww_s2);

                LinearLayout partialbackground = (LinearLayout)root.findViewById(R.id.partial_background);
                partialbackground.setBackgroundResource(R.drawable.red_background_partial_s2);

                ImageView divider = (ImageView)root.findViewById(R.id.divider_wedge);
                divider.setBackgroundResource(R.drawable.left_red_wedge_big_s2);

                carcircle.setBackgroundResource(R.drawable.car_circle_background_s2);

            }

            // The slot number and its caption get the industrial text colour.
            int colorIndustrialText = getResources().getColor(R.color.industrial_text);
            textViewMemorySlot.setTextColor(colorIndustrialText);
            ((TextView)root.findViewById(R.id.textViewMemory)).setTextColor(colorIndustrialText);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater is kept for later row inflation. The soft keyboard starts hidden, since
        // large-landscape layouts contain editable name and notes fields.
        ViewGroup root = InflateLayout(inflater, container);
        inflator = inflater;
        InitializeLayoutObjects(root);


        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Drawables are loaded here, after the views exist and before onResume calls BindCar,
        // which needs them.
        if (!_largeLandscape) {
            drawableStockCar = getResources().getDrawable(R.drawable.stock_car);
            drawableModifiedCar = getResources().getDrawable(R.drawable.modified_car);
            drawableIndiF1_car = getResources().getDrawable(R.drawable.indif1_car);
            drawableKart_car = getResources().getDrawable(R.drawable.kart_car);
        } else {
            drawableStockCar = getResources().getDrawable(R.drawable.stock_car_red_screen_lrgland);
            drawableModifiedCar = getResources().getDrawable(R.drawable.modified_car_red_screen_lrgland);
            drawableIndiF1_car = getResources().getDrawable(R.drawable.indif1_car_red_screen_lrgland);
            drawableKart_car = getResources().getDrawable(R.drawable.kart_car_red_screen_lrgland);

        }

        drawableBatteryTransparent = getResources().getDrawable(R.drawable.transparent_battery);
        drawableBatteryGood = getResources().getDrawable(R.drawable.green_circle);
        drawableBatteryFair = getResources().getDrawable(R.drawable.yellow_circle);
        drawableBatteryPoor = getResources().getDrawable(R.drawable.red_circle);


    }

    @Override
    public void onStart() {
        super.onStart();


        // Restores the slot last stored by UpdateSlotIndex. It then starts both background tasks:
        // one reloads that slot into StorageFactory.currentMemoryValues and rebinds the wheels,
        // the other rebuilds the partial rows.
        MemoryIndexDataAccess mida = new MemoryIndexDataAccess(getActivity());
        StorageFactory.currentMemoryIndex = mida.GetLastSlotIndex();
        textViewMemorySlot.setText(String.valueOf(StorageFactory.currentMemoryIndex));

        BindValuesForSelectedMemory lastSlot = new BindValuesForSelectedMemory(StorageFactory.currentMemoryIndex);
        lastSlot.execute();

        BindWeightItemsInSelectedOrder bindWeightItemsInSelectedOrder = new BindWeightItemsInSelectedOrder();
        bindWeightItemsInSelectedOrder.execute();

        //required checks when activity destroyed/recreated
        if(StorageFactory.zeroDialogShown){
            // zeroDialogShown survives recreation in StorageFactory, so a zero dialog that was
            // open before the rebuild is shown again by clicking the new zero button.
            buttonZero.performClick();
        }else if(StorageFactory.saveToMemoryDialogShown && dialogMemoryFull == null && getUserVisibleHint()){
            // Only the rebuilt page on show, which has no dialog yet, opens it again; the flag is
            // cleared so that the click is not ignored.
            StorageFactory.saveToMemoryDialogShown = false;
            buttonSaveToMemory.performClick();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the car image in case the settings changed while the page was away, and snaps
        // the car to the stored angle without animating it.
        BindCar();
        RotateCar(true);
        displayFragToast("WheelWeight - onResume");
    }

    /**
     * Copies the editors into the cached slot values and writes them to the given slot. Callers
     * pass StorageFactory.currentMemoryIndex, so it must still point at the slot being edited when
     * this runs.
     */
    private void storeNameNotesData(int index, TextView tvName, TextView tvNotes) {

        StorageFactory.currentMemoryValues.name= tvName.getText().toString();
        StorageFactory.currentMemoryValues.notes = tvNotes.getText().toString();
        MemorySlotsDataAccess msda = new MemorySlotsDataAccess(getActivity());
        msda.UpdateSlotNameNotes(index, StorageFactory.currentMemoryValues.name, StorageFactory.currentMemoryValues.notes);
    }

    /**
     * Only large-landscape layouts with inline editors are updated. Setting each editor fires the
     * shared watcher, so once both are set the slot is written back with exactly the values shown.
     */
    private void UpdateNameNotesDisplay(int index, String name, String notes){
        if(_largeLandscape && textName!=null) {
            textViewMemoryId.setText("Memory: " + index);
            textName.setText(name);
            textNotes.setText(notes);
        }
    }



    /**
     * The memory labels are hidden while slot 0 is selected and shown for any other slot. The
     * partial rows apply the same rule to their memory columns.
     */
    private void CheckForSlotZero() {
        if (StorageFactory.currentMemoryIndex == 0) {
            textViewWWMemory1.setVisibility(View.GONE);
            textViewWWMemory2.setVisibility(View.GONE);
            textViewWWMemory3.setVisibility(View.GONE);
            textViewWWMemory4.setVisibility(View.GONE);
        } else {
            textViewWWMemory1.setVisibility(View.VISIBLE);
            textViewWWMemory2.setVisibility(View.VISIBLE);
            textViewWWMemory3.setVisibility(View.VISIBLE);
            textViewWWMemory4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared click handler for the screen buttons, dispatching on view id. buttonZeroClicked lives
     * in this one listener instance and blocks a second zero dialog while one is open.
     */
    View.OnClickListener
            onClick = new View.OnClickListener() {

        boolean buttonZeroClicked = false;

        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.imageViewWWRotateButton:

                    // A new quarter turn starts only when no rotation exists, the last one has not
                    // started yet, or it has finished. Taps during a running turn are ignored, so
                    // the angle and the displayed values stay in step with the animation.
                    if (rotateAnimation == null) {
                        RotateCar();
                    } else if (rotateAnimation.hasStarted()) {
                        if (rotateAnimation.hasEnded()) {
                            RotateCar();
                        }
                    } else {
                        RotateCar();
                    }


                    break;

                case R.id.buttonZero:

                    // The button is disabled and the flag set before the dialog appears, so a
                    // double tap cannot open two dialogs. Both dialog buttons re-enable it.
                    if(!buttonZeroClicked) {
                        buttonZeroClicked = true;
                        v.setEnabled(false);
                        dialogZeroPads = new Dialog(getActivity());
                        dialogZeroPads.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogZeroPads.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        dialogZeroPads.setCancelable(false);
                        if (_sunlight) {
                            dialogZeroPads.setContentView(R.layout.zeroing_pads_dialog_sunlight);
                        } else if (_skin == Skins.RED) {
                            dialogZeroPads.setContentView(R.layout.zeroing_pads_dialog);
                        } else {
                            dialogZeroPads.setContentView(R.layout.zeroing_pads_dialog_industrial);
                        }
                        dialogZeroPads.show();


                        //dialog buttons
                        ImageView buttonZeroPadsNo = (ImageView) dialogZeroPads.findViewById(R.id.buttonZeroPadsNo);
                        ImageView buttonZeroPads = (ImageView) dialogZeroPads.findViewById(R.id.buttonZeroPads);

                        // Marked as shown so that onStart reopens the dialog if the activity is
                        // rebuilt.
                        StorageFactory.zeroDialogShown = true;
                        //If pressed 'No' closes dialog
                        buttonZeroPadsNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StorageFactory.zeroDialogShown = false;
                                dialogZeroPads.dismiss();
                                buttonZero.setEnabled(true);
                                buttonZeroClicked = false;
                            }
                        });

                        //If pressed "Yes/ Zero Pads" display results
                        buttonZeroPads.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                WheelWeights wwActivity = (WheelWeights) getActivity();
                                if (wwActivity != null) {


                                    ZeroWheelValuesDataAccess zwda = new ZeroWheelValuesDataAccess(wwActivity);
                                    DSMemorySlots dsms = zwda.GetZeroWheelWeightDetails();

                                    // Each new zero offset is the live net value plus the stored
                                    // offset, which equals the raw pad reading, so later readings
                                    // show 0. Example: stored offset 5, raw reading 505, live
                                    // value 500, new offset 505; the next packet gives 505 - 505 =
                                    // 0. A wheel whose live value fails IsWeightValid gets offset
                                    // 0.
                                    double frontLeftZero = 0;
                                    if (IsWeightValid(StorageFactory.liveWheelValues[0])) {
                                        frontLeftZero = StorageFactory.liveWheelValues[0] + dsms.leftFront;
                                    }
                                    double frontRightZero = 0;
                                    if (IsWeightValid(StorageFactory.liveWheelValues[1])) {
                                        frontRightZero = StorageFactory.liveWheelValues[1] + dsms.rightFront;
                                    }
                                    double rearLeftZero = 0;
                                    if (IsWeightValid(StorageFactory.liveWheelValues[2])) {
                                        rearLeftZero = StorageFactory.liveWheelValues[2] + dsms.leftRear;
                                    }
                                    double rearRightZero = 0;
                                    if (IsWeightValid(StorageFactory.liveWheelValues[3])) {
                                        rearRightZero = StorageFactory.liveWheelValues[3] + dsms.rightRear;
                                    }


                                    // After saving, both tasks rerun so the wheel values and
                                    // partials reflect the new offsets. The live array itself is
                                    // not recomputed until the next pad packet.
                                    zwda.UpdateZeroValues(frontLeftZero, frontRightZero, rearLeftZero, rearRightZero);
                                    StorageFactory.zeroDialogShown = false;
                                    dialogZeroPads.dismiss();

                                    BindValuesForSelectedMemory lastSlot = new BindValuesForSelectedMemory(StorageFactory.currentMemoryIndex);
                                    lastSlot.execute();

                                    BindWeightItemsInSelectedOrder bindWeightItemsInSelectedOrder = new BindWeightItemsInSelectedOrder();
                                    bindWeightItemsInSelectedOrder.execute();
                                    buttonZero.setEnabled(true);
                                    buttonZeroClicked = false;

                                }
                            }
                        });

                    }

                    break;
                case R.id.buttonMemoryDecrease:

                    // Index 0 is the floor. The name and notes of the slot being left are saved
                    // before the index changes, because the watcher always writes to the current
                    // index.
                    if (StorageFactory.currentMemoryIndex > 0) {
                        if(_largeLandscape && textName != null) {
                            StorageFactory.currentMemoryValues.name = textName.getText().toString();
                            StorageFactory.currentMemoryValues.notes = textNotes.getText().toString();
                            MemorySlotsDataAccess msda = new MemorySlotsDataAccess(getActivity());
                            msda.UpdateSlotNameNotes(StorageFactory.currentMemoryIndex, StorageFactory.currentMemoryValues.name, StorageFactory.currentMemoryValues.notes);
                        }

                        // The new index is shown, the memory labels toggled, the slot values and
                        // partials reloaded, and the index stored so that onStart and page
                        // selection return to it.
                        StorageFactory.currentMemoryIndex--;
                        textViewMemorySlot.setText(String.valueOf(StorageFactory.currentMemoryIndex));
                        CheckForSlotZero();
                        BindValuesForSelectedMemory lastSlot = new BindValuesForSelectedMemory(StorageFactory.currentMemoryIndex);
                        lastSlot.execute();

                        BindWeightItemsInSelectedOrder bindWeightItemsInSelectedOrder = new BindWeightItemsInSelectedOrder();
                        bindWeightItemsInSelectedOrder.execute();
                        MemoryIndexDataAccess mida = new MemoryIndexDataAccess(getActivity());
                        mida.UpdateSlotIndex(StorageFactory.currentMemoryIndex);
                        textViewMemorySlot.invalidate();
                     }

                    break;
                case R.id.buttonMemoryIncrease:

                    // The slot limit depends on app mode. The check allows the index to reach
                    // memoryCount itself, so slots run from 0 to memoryCount inclusive.
                    int memoryCount = Constants.TOTAL_MEMORY_SLOTS;
                    if (_appMode == AppModes.ECONOMY)
                        memoryCount = Constants.TOTAL_MEMORY_SLOTS_ECON;

                    if (StorageFactory.currentMemoryIndex < memoryCount) {
                        if(_largeLandscape && textName != null) {
                            StorageFactory.currentMemoryValues.name = textName.getText().toString();
                            StorageFactory.currentMemoryValues.notes = textNotes.getText().toString();
                            MemorySlotsDataAccess msda = new MemorySlotsDataAccess(getActivity());
                            msda.UpdateSlotNameNotes(StorageFactory.currentMemoryIndex, StorageFactory.currentMemoryValues.name, StorageFactory.currentMemoryValues.notes);
                        }

                        StorageFactory.currentMemoryIndex++;
                        textViewMemorySlot.setText(String.valueOf(StorageFactory.currentMemoryIndex));
                        CheckForSlotZero();

                        BindValuesForSelectedMemory lastSlot = new BindValuesForSelectedMemory(StorageFactory.currentMemoryIndex);
                        lastSlot.execute();

                        BindWeightItemsInSelectedOrder bindWeightItemsInSelectedOrder = new BindWeightItemsInSelectedOrder();
                        bindWeightItemsInSelectedOrder.execute();

                        MemoryIndexDataAccess mida = new MemoryIndexDataAccess(getActivity());
                        mida.UpdateSlotIndex(StorageFactory.currentMemoryIndex);
                        textViewMemorySlot.invalidate();
                    }


                    break;

                case R.id.buttonSaveToMemory:

                    // Skipped while the overwrite dialog is flagged as open. CheckForOverwrite
                    // decides whether the current slot needs confirmation; if it does not, the
                    // live values are written at once.
                    if(! StorageFactory.saveToMemoryDialogShown) {
                        WheelWeights wwActivity = (WheelWeights) getActivity();
                        MemorySlotsDataAccess msda = new MemorySlotsDataAccess(getActivity());

                        if (msda.CheckForOverwrite(StorageFactory.currentMemoryIndex)) {
                            dialogMemoryFull = new Dialog(wwActivity);
                            dialogMemoryFull.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogMemoryFull.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialogMemoryFull.setCancelable(false);
                            if (_sunlight) {
                                dialogMemoryFull.setContentView(R.layout.memory_full_dialog_sunlight);
                            } else if (_skin == Skins.RED) {
                                dialogMemoryFull.setContentView(R.layout.memory_full_dialog);
                            } else {
                                dialogMemoryFull.setContentView(R.layout.memory_full_dialog_industrial);
                            }
                            dialogMemoryFull.show();

                            //set the dialog message around the current memory index
                            TextView textViewMemonryfullMessage = (TextView) dialogMemoryFull.findViewById(R.id.textViewMemonryfullMessage);
                            // The message is label 1, then the slot number, then label 2, joined
                            // by spaces.
                            textViewMemonryfullMessage.setText(wwActivity.getString(R.string.memory_12_full_label_1) + " " + StorageFactory.currentMemoryIndex + " " + wwActivity.getString(R.string.memory_12_full_label_2));

                            //dialog buttons;
                            ImageView buttonOverwriteNo = (ImageView) dialogMemoryFull.findViewById(R.id.buttonOverwriteNo);
                            ImageView buttonOverwrite = (ImageView) dialogMemoryFull.findViewById(R.id.buttonOverwrite);

                            // The flag survives recreation so that onStart can reopen the dialog.
                            StorageFactory.saveToMemoryDialogShown = true;

                            //If pressed 'No' closes dialog
                            buttonOverwriteNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StorageFactory.saveToMemoryDialogShown = false;
                                    dialogMemoryFull.dismiss();
                                }
                            });

                            //If pressed "Yes/ Overwrite" display results

                            buttonOverwrite.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    // The flag is cleared first. Any wheel whose live value fails
                                    // IsWeightValid is stored as 0.
                                    StorageFactory.saveToMemoryDialogShown = false;
                                    double frontLeftWeight = 0;
                                    if (IsWeightValid(StorageFactory.liveWheelValues[0])) {
                                        frontLeftWeight = StorageFactory.liveWheelValues[0];
                                    }
                                    double frontRightWeight = 0;
                                    if (IsWeightValid(StorageFactory.liveWheelValues[1])) {
                                        frontRightWeight = StorageFactory.liveWheelValues[1];
                                    }
                                    double rearLeftWeight = 0;
                                    if (IsWeightValid(StorageFactory.liveWheelValues[2])) {
                                        rearLeftWeight = StorageFactory.liveWheelValues[2];
                                    }
                                    double rearRightWeight = 0;
                                    if (IsWeightValid(StorageFactory.liveWheelValues[3])) {
                                        rearRightWeight = StorageFactory.liveWheelValues[3];
                                    }


                                    // The msda created before the dialog is reused. The slot is
                                    // reloaded and the partials rebuilt before the dialog closes.
                                    msda.UpdateSlotWeights(StorageFactory.currentMemoryIndex, frontLeftWeight, frontRightWeight, rearLeftWeight, rearRightWeight);


                                    BindValuesForSelectedMemory lastSlot = new BindValuesForSelectedMemory(StorageFactory.currentMemoryIndex);
                                    lastSlot.execute();

                                    BindWeightItemsInSelectedOrder bindWeightItemsInSelectedOrder = new BindWeightItemsInSelectedOrder();
                                    bindWeightItemsInSelectedOrder.execute();
                                    dialogMemoryFull.dismiss();


                                }
                            });
                        } else {

                            // No confirmation is needed, so the same conversion runs and the
                            // values are saved without asking.
                            double frontLeftWeight = 0;
                            if (IsWeightValid(StorageFactory.liveWheelValues[0])) {
                                frontLeftWeight = StorageFactory.liveWheelValues[0];
                            }
                            double frontRightWeight = 0;
                            if (IsWeightValid(StorageFactory.liveWheelValues[1])) {
                                frontRightWeight = StorageFactory.liveWheelValues[1];
                            }
                            double rearLeftWeight = 0;
                            if (IsWeightValid(StorageFactory.liveWheelValues[2])) {
                                rearLeftWeight = StorageFactory.liveWheelValues[2];
                            }
                            double rearRightWeight = 0;
                            if (IsWeightValid(StorageFactory.liveWheelValues[3])) {
                                rearRightWeight = StorageFactory.liveWheelValues[3];
                            }

                            msda.UpdateSlotWeights(StorageFactory.currentMemoryIndex, frontLeftWeight, frontRightWeight, rearLeftWeight, rearRightWeight);


                            BindValuesForSelectedMemory lastSlot = new BindValuesForSelectedMemory(StorageFactory.currentMemoryIndex);
                            lastSlot.execute();
                            BindWeightItemsInSelectedOrder bindWeightItemsInSelectedOrder = new BindWeightItemsInSelectedOrder();
                            bindWeightItemsInSelectedOrder.execute();


                        }
                    }

                    break;
                case R.id.ButtonEditNotes:
                    // Only the smaller layouts open the separate dialog. It receives the slot
                    // index, the sunlight flag and the skin name as arguments.
                    if(! _largeLandscape ) {
                        NameNotesDialogFragment nameNotesDlg = new NameNotesDialogFragment();
                        Bundle args = new Bundle();
                        args.putInt("MemIndex", StorageFactory.currentMemoryIndex);
                        args.putBoolean("Sunlight",_sunlight);
                        args.putString("Skin",_skin==Skins.RED ? "RED" : "INDUSTRIAL");
                        nameNotesDlg.setArguments(args);

                        nameNotesDlg.show(getFragmentManager(), "NameNotes");
                    }

                    break;
            }
        }

    };


    private double RoundtoTenths(double f) {
        return f;
    }

    /**
     * Called from outside with a drawable id. The call is ignored until the device battery view
     * exists.
     */
    public void UpdateDeviceBatteryLevel(int resId) {
        if (deviceBattery != null) {
            deviceBattery.setImageResource(resId);
        }
    }

    /**
     * Advances the angle by 90 and animates the car over two seconds from the old angle to the new
     * one, keeping the end position. Values are rebound at once, so the labels move to their new
     * positions when the turn starts. Example: from 270 the angle wraps to 0 and the animation
     * runs from -90 to 0, the same visual turn.
     */
    private void RotateCar() {

        IncrementRotateAngle();

        rotateAnimation = new RotateAnimation(StorageFactory.currentAngle - 90, StorageFactory.currentAngle,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setFillAfter(true);
        if (llWWRotateCar != null)
            llWWRotateCar.startAnimation(rotateAnimation);

        BindValues();
    }

    /**
     * Sets the car at the stored angle without a visible turn (start and end angles are equal) and
     * rebinds the values. Used after page changes, resume and re-inflation.
     */
    private void RotateCar(boolean pageLoad) {


        rotateAnimation = new RotateAnimation(
                StorageFactory.currentAngle, StorageFactory.currentAngle,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        if (llWWRotateCar != null)
            llWWRotateCar.startAnimation(rotateAnimation);

        BindValues();
    }

    /**
     * Maps a battery level to its drawable. A level matched by no case returns null, which clears
     * the image.
     */
    private Drawable getDrawImage(StorageFactory.BatteryLevel batlevel) {
        Drawable returnvalue = null;
        switch (batlevel) {
            case empty:
                returnvalue = drawableBatteryTransparent;
                break;
            case good:
                returnvalue = drawableBatteryGood;
                break;
            case fair:
                returnvalue = drawableBatteryFair;
                break;
            case poor:
                returnvalue = drawableBatteryPoor;
                break;
            default:
                break;
        }

        return returnvalue;
    }


    /**
     * Writes the live values, stored slot values, wheel labels and battery indicators to four
     * fixed screen positions according to currentAngle. The positions rotate with the car: at 0,
     * views 1 to 4 show LF, RF, RR, LR; at 90 they show LR, LF, RF, RR, with every wheel moved one
     * position on. The position holding LF is turned yellow outside sunlight mode. Only the angles
     * 0, 90, 180 and 270 bind any values.
     */
    private void BindValues() {

        // Colours are reset first so that the yellow highlight from a previous angle does not
        // remain.
        if(_sunlight) {
            textViewWheel1.setTextColor(colorBlack);
            textViewWheel2.setTextColor(colorBlack);
            textViewWheel3.setTextColor(colorBlack);
            textViewWheel4.setTextColor(colorBlack);

        }else {
            textViewWheel1.setTextColor(colorWhite);
            textViewWheel2.setTextColor(colorWhite);
            textViewWheel3.setTextColor(colorWhite);
            textViewWheel4.setTextColor(colorWhite);

        }



        if (StorageFactory.currentAngle == 0) {

            if(!_sunlight) {
                textViewWheel1.setTextColor(colorYellow);
            }

            // Index 0 is LF, 1 RF, 2 LR and 3 RR, as written by UpdatePadValues; at this angle
            // view 4 shows LR and view 3 shows RR.
            textViewWheel1.setText(toWeightDisplay(StorageFactory.liveWheelValues[0]));
            textViewWheel2.setText(toWeightDisplay(StorageFactory.liveWheelValues[1]));
            textViewWheel4.setText(toWeightDisplay(StorageFactory.liveWheelValues[2]));
            textViewWheel3.setText(toWeightDisplay(StorageFactory.liveWheelValues[3]));

            textViewWWMemory1.setText(toWeightDisplay(StorageFactory.currentMemoryValues.leftFront));
            textViewWWMemory2.setText(toWeightDisplay(StorageFactory.currentMemoryValues.rightFront));
            textViewWWMemory4.setText(toWeightDisplay(StorageFactory.currentMemoryValues.leftRear));
            textViewWWMemory3.setText(toWeightDisplay(StorageFactory.currentMemoryValues.rightRear));

            textViewWheel1Label.setText(R.string.LF_short);
            textViewWheel2Label.setText(R.string.RF_short);
            textViewWheel3Label.setText(R.string.RR_short);
            textViewWheel4Label.setText(R.string.LR_short);

            // ECONOMY and FULL modes show only battery level 0 on the master pad indicator and
            // blank the four pad indicators. Other modes show each wheel's level at that wheel's
            // position.
            if (_appMode == AppModes.ECONOMY || _appMode==AppModes.FULL) {
                imageViewMPBattery.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[0]));
                imageViewBattery1.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery2.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery3.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery4.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
            } else {
                imageViewBattery1.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[0]));
                imageViewBattery2.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[1]));
                imageViewBattery3.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[3]));
                imageViewBattery4.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[2]));
            }
        }
        // Quarter turn: LR moves to position 1, LF to 2, RF to 3 and RR to 4. The battery
        // indicators follow the same order.
        if (StorageFactory.currentAngle == 90) {

            if(!_sunlight) {
                textViewWheel2.setTextColor(colorYellow);
            }

            textViewWheel1.setText(toWeightDisplay(StorageFactory.liveWheelValues[2]));
            textViewWheel2.setText(toWeightDisplay(StorageFactory.liveWheelValues[0]));
            textViewWheel4.setText(toWeightDisplay(StorageFactory.liveWheelValues[3]));
            textViewWheel3.setText(toWeightDisplay(StorageFactory.liveWheelValues[1]));

            textViewWWMemory1.setText(toWeightDisplay(StorageFactory.currentMemoryValues.leftRear));
            textViewWWMemory2.setText(toWeightDisplay(StorageFactory.currentMemoryValues.leftFront));
            textViewWWMemory4.setText(toWeightDisplay(StorageFactory.currentMemoryValues.rightRear));
            textViewWWMemory3.setText(toWeightDisplay(StorageFactory.currentMemoryValues.rightFront));

            textViewWheel1Label.setText(R.string.LR_short);
            textViewWheel2Label.setText(R.string.LF_short);
            textViewWheel3Label.setText(R.string.RF_short);
            textViewWheel4Label.setText(R.string.RR_short);


            if (_appMode == AppModes.ECONOMY || _appMode==AppModes.FULL) {
                imageViewMPBattery.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[0]));
                imageViewBattery1.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery2.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery3.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery4.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
            } else {
                imageViewBattery1.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[2]));
                imageViewBattery2.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[0]));
                imageViewBattery3.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[1]));
                imageViewBattery4.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[3]));
            }

        }
        // Half turn: each wheel sits diagonally opposite its 0-degree position.
        if (StorageFactory.currentAngle == 180) {

            if(!_sunlight) {
                textViewWheel3.setTextColor(colorYellow);
            }


            textViewWheel1.setText(toWeightDisplay(StorageFactory.liveWheelValues[3]));
            textViewWheel2.setText(toWeightDisplay(StorageFactory.liveWheelValues[2]));
            textViewWheel4.setText(toWeightDisplay(StorageFactory.liveWheelValues[1]));
            textViewWheel3.setText(toWeightDisplay(StorageFactory.liveWheelValues[0]));

            textViewWWMemory1.setText(toWeightDisplay(StorageFactory.currentMemoryValues.rightRear));
            textViewWWMemory2.setText(toWeightDisplay(StorageFactory.currentMemoryValues.leftRear));
            textViewWWMemory4.setText(toWeightDisplay(StorageFactory.currentMemoryValues.rightFront));
            textViewWWMemory3.setText(toWeightDisplay(StorageFactory.currentMemoryValues.leftFront));

            textViewWheel1Label.setText(R.string.RR_short);
            textViewWheel2Label.setText(R.string.LR_short);
            textViewWheel3Label.setText(R.string.LF_short);
            textViewWheel4Label.setText(R.string.RF_short);

            if (_appMode == AppModes.ECONOMY || _appMode==AppModes.FULL) {
                imageViewMPBattery.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[0]));
                imageViewBattery1.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery2.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery3.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery4.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
            } else {
                imageViewBattery1.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[3]));
                imageViewBattery2.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[2]));
                imageViewBattery3.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[0]));
                imageViewBattery4.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[1]));
            }
        }
        // Three-quarter turn: RF is at position 1, RR at 2, LR at 3 and LF at 4.
        if (StorageFactory.currentAngle == 270) {

            if(!_sunlight) {
                textViewWheel4.setTextColor(colorYellow);
            }

            textViewWheel1.setText(toWeightDisplay(StorageFactory.liveWheelValues[1]));
            textViewWheel2.setText(toWeightDisplay(StorageFactory.liveWheelValues[3]));
            textViewWheel4.setText(toWeightDisplay(StorageFactory.liveWheelValues[0]));
            textViewWheel3.setText(toWeightDisplay(StorageFactory.liveWheelValues[2]));

            textViewWWMemory1.setText(toWeightDisplay(StorageFactory.currentMemoryValues.rightFront));
            textViewWWMemory2.setText(toWeightDisplay(StorageFactory.currentMemoryValues.rightRear));
            textViewWWMemory4.setText(toWeightDisplay(StorageFactory.currentMemoryValues.leftFront));
            textViewWWMemory3.setText(toWeightDisplay(StorageFactory.currentMemoryValues.leftRear));

            textViewWheel1Label.setText(R.string.RF_short);
            textViewWheel2Label.setText(R.string.RR_short);
            textViewWheel3Label.setText(R.string.LR_short);
            textViewWheel4Label.setText(R.string.LF_short);


            if (_appMode == AppModes.ECONOMY || _appMode==AppModes.FULL) {
                imageViewMPBattery.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[0]));
                imageViewBattery1.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery2.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery3.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
                imageViewBattery4.setImageDrawable(getDrawImage(StorageFactory.BatteryLevel.empty));
            } else {
                imageViewBattery1.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[1]));
                imageViewBattery2.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[3]));
                imageViewBattery3.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[2]));
                imageViewBattery4.setImageDrawable(getDrawImage(StorageFactory.batteryLevels[0]));
            }
        }

        // Only the smaller layouts have the name label. Large-landscape layouts show the name in
        // the editor through UpdateNameNotesDisplay.
        if(textViewMemName!=null) {
            textViewMemName.setText(StorageFactory.currentMemoryValues.name);
        }
        InvalidatePadValues();

    }


    /**
     * Cycles through 0, 90, 180 and 270, then back to 0. The angle is shared in StorageFactory, so
     * it survives view rebuilds.
     */
    private void IncrementRotateAngle() {
        StorageFactory.currentAngle += 90;
        if (StorageFactory.currentAngle == 360) {
            StorageFactory.currentAngle = 0;
        }
    }

    /**
     * Reads the car choice from settings on each call. Values 1 to 4 pick built-in images and 5 a
     * custom image; any other value leaves the current background.
     */
    private void BindCar() {
        if (imageViewCar != null) {
            SettingsDataAccess sda = new SettingsDataAccess(getActivity());
            DSSettings dss = sda.GetSettingsDetails();
            if (dss != null) {
                switch (dss.car) {
                    case 1:
                        imageViewCar.setBackground(drawableStockCar);
                        break;
                    case 2:
                        imageViewCar.setBackground(drawableModifiedCar);
                        break;
                    case 3:
                        imageViewCar.setBackground(drawableIndiF1_car);
                        break;
                    case 4:
                        imageViewCar.setBackground(drawableKart_car);
                        break;
                    case 5:
                        //custom car image, scaled to the configured width keeping its aspect ratio
                        int width;
                        if (_largeLandscape) {
                            width = customCarWidth_ll;
                        } else {
                            width = customCarWidth;
                        }
                        // Scales the custom image to the configured width, keeping its aspect
                        // ratio. Example: a 400 by 200 image with width 300 gives ratio 0.5,
                        // height 150 and scale 0.75 on both axes. decodeFile returns null for a
                        // missing or unreadable file, so getWidth throws and the stock car is
                        // shown instead.
                        if (width > 0) {
                            try {
                                Bitmap bmp = BitmapFactory.decodeFile("/" + Environment.getExternalStorageDirectory().toString() + "/Garrarix/customcar.png");
                                float widthBMP = bmp.getWidth();
                                float heightBMP = bmp.getHeight();
                                float aspectRatio = heightBMP / widthBMP;
                                int newWidth = width;
                                float newHeight = newWidth * aspectRatio;
                                float scaleWidth = newWidth / widthBMP;
                                float scaleHeight = newHeight / heightBMP;
                                Matrix matrix = new Matrix();
                                matrix.postScale(scaleWidth, scaleHeight);
                                Bitmap bmpScaled = Bitmap.createBitmap(bmp, 0, 0, (int) widthBMP, (int) heightBMP, matrix, true);
                                BitmapDrawable background = new BitmapDrawable(bmpScaled);
                                if (bmpScaled != null) {
                                    imageViewCar.setBackground(background);
                                }
                            } catch (NullPointerException e) {
                                //image missing or unreadable
                                imageViewCar.setBackground(drawableStockCar);
                            }
                        } else {
                            // With no usable width, the car view is left blank.
                            imageViewCar.setBackground(null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Loads one slot's stored values off the UI thread and rebinds when done. A null result keeps
     * the previous StorageFactory.currentMemoryValues, so the screen then shows the last loaded
     * slot's values.
     */
    private class BindValuesForSelectedMemory extends AsyncTask<Void, Void, Void> {

        int position;

        private BindValuesForSelectedMemory(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... params) {
            MemorySlotsDataAccess msda = new MemorySlotsDataAccess(getActivity());
            DSMemorySlots dsms = msda.GetSlotDetails(position);
            if (dsms != null) {
                StorageFactory.currentMemoryValues = dsms;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Binding is skipped if the fragment is no longer added by the time the query
            // finishes.
            if (isAdded()) {
                BindValues();
                UpdateNameNotesDisplay(StorageFactory.currentMemoryIndex, StorageFactory.currentMemoryValues.name, StorageFactory.currentMemoryValues.notes);
            }
        }
    }


    /**
     * Computes live and stored pair sums in the background, then builds or updates one partial row
     * per weight index item, in the order returned by GetAllWeightIndexesIncreasingOrder. Item ids
     * 1 to 6 are the pairs RF+LR, LF+RR, front, rear, left and right. Item 7 is the total row with
     * the rear left-minus-right difference, and item 8 is a blank spacer row. A fresh instance is
     * made for every run, since an AsyncTask can execute only once.
     */
    public class BindWeightItemsInSelectedOrder extends AsyncTask<Void, Void, ArrayList<DSWheelItemIndex>> {

        /**
         * The live values start at 0, so a wheel that fails IsWeightValid adds nothing to the sums
         * and the total.
         */
        private Double frontLeft = 0d;
        private Double frontRight = 0d;
        private Double rearLeft = 0d;
        private Double rearRight = 0d;
        private Double total = 0d;
        private Double totalMemory = 0d;
        private DSMemorySlots dsmsAsync;
        private WheelWeights wwActivity;
        /**
         * Counts the rows handled in this run. Border tags and wedge sides are derived from it, so
         * they come out the same on every run.
         */
        int rowPosition = 0;
        private DecimalFormat decimalFormat;


        /**
         * Runs on the thread that creates the task, and the activity and number format are
         * captured here. Without an activity the format stays null and doInBackground does
         * nothing.
         */
        public BindWeightItemsInSelectedOrder() {
            wwActivity = (WheelWeights) getActivity();
            if (wwActivity == null) {

                displayFragToast("BindWeightItemsInSelectedOrder() - wwActivity==null");
            } else {
                decimalFormat = new DecimalFormat(StorageFactory.resolutionPartialPct);
            }
        }

        @Override
        protected ArrayList<DSWheelItemIndex> doInBackground(Void... arg0) {
            //Pull data from database so it can be sorted based on user preference
            ArrayList<DSWheelItemIndex> wis = new ArrayList<DSWheelItemIndex>();
            if (wwActivity == null) {
                displayFragToast("BindWeightItemsInSelectedOrder ArrayList- wwActivity==null");
            } else {
                WeightIndexDataAccess wida = new WeightIndexDataAccess(wwActivity);

                wis = wida.GetAllWeightIndexesIncreasingOrder();

                if (IsWeightValid(StorageFactory.liveWheelValues[0])) {
                    frontLeft = StorageFactory.liveWheelValues[0];
                }
                if (IsWeightValid(StorageFactory.liveWheelValues[1])) {
                    frontRight = StorageFactory.liveWheelValues[1];
                }
                if (IsWeightValid(StorageFactory.liveWheelValues[2])) {
                    rearLeft = StorageFactory.liveWheelValues[2];
                }
                if (IsWeightValid(StorageFactory.liveWheelValues[3])) {
                    rearRight = StorageFactory.liveWheelValues[3];
                }
                total = (frontLeft + frontRight + rearLeft + rearRight);
                //If weight displayed is below 10 then it should be whole number
                //so any partials displayed below 10 also should be rounded off
                if (wis.size() > 0) {
                    // If any wheel reads below 10 and the item list is not empty, all four values
                    // and the total are rounded to whole numbers, so the partials match the wheel
                    // displays. Example: 9.6, 300.2, 250.4 and 240.7 become 10, 300, 250 and 241,
                    // and the total of 800.9 becomes 801.
                    if (frontLeft < 10 || frontRight < 10 || rearLeft < 10 || rearRight < 10) {
                        frontLeft = (double) Math.round(frontLeft);
                        frontRight = (double) Math.round(frontRight);
                        rearLeft = (double) Math.round(rearLeft);
                        rearRight = (double) Math.round(rearRight);
                        total = (double) Math.round(total);
                    }
                }


                // The stored values come from the database directly, not from currentMemoryValues.
                // totalMemory is their sum, which can be 0.
                MemorySlotsDataAccess msda = new MemorySlotsDataAccess(getActivity());
                dsmsAsync = msda.GetSlotDetails(StorageFactory.currentMemoryIndex);
                totalMemory = (dsmsAsync.leftFront + dsmsAsync.leftRear + dsmsAsync.rightFront + dsmsAsync.rightRear);
            }
            return wis;

        }

        @Override
        protected void onPostExecute(ArrayList<DSWheelItemIndex> wis) {

            WheelWeights ww = (WheelWeights) getActivity();
            if (ww != null) {
                if (isAdded()) {
                    double currentValue = 0;
                    double currentPct = 0;
                    double memoryValue = 0;
                    double memoryPct = 0;
                    // Rows are looked up by their Integer item id tag. A row that is not yet in
                    // the container is inflated here and added further below.
                    for (DSWheelItemIndex dsWheelItemIndex : wis) {
                        LinearLayout row;
                        if (llWWWeightContainer.findViewWithTag(dsWheelItemIndex.itemId) == null) {

                            if(_sunlight){
                                row = (LinearLayout) inflator.inflate(R.layout.sunlight_wheel_weight_partial_row, llWWWeightContainer, false);

                            }else{
                                row = (LinearLayout) inflator.inflate(R.layout.wheel_weight_partial_row, llWWWeightContainer, false);

                            }
                            row.setTag(dsWheelItemIndex.itemId);
                        } else {
                            row = (LinearLayout) llWWWeightContainer.findViewWithTag(dsWheelItemIndex.itemId);
                        }

                        TextView textViewPartialName = (TextView) row.findViewById(R.id.textViewPartialName);
                        TextView textViewMemoryName = (TextView) row.findViewById(R.id.textViewMemoryName);
                        TextView textViewCurrentPartialPct = (TextView) row.findViewById(R.id.textViewCurrentPartialPct);
                        TextView textViewMemoryPct = (TextView) row.findViewById(R.id.textViewMemoryPct);
                        TextView textViewCurrentValue = (TextView) row.findViewById(R.id.textViewCurrentValue);
                        TextView textViewMemoryValue = (TextView) row.findViewById(R.id.textViewMemoryValue);

                        // The memory columns are hidden for slot 0, matching CheckForSlotZero. The
                        // spacer row is left out of this step.
                        if (dsWheelItemIndex.itemId != 8) {
                            if (StorageFactory.currentMemoryIndex == 0) {
                                textViewMemoryName.setVisibility(View.INVISIBLE);
                                textViewMemoryPct.setVisibility(View.INVISIBLE);
                                textViewMemoryValue.setVisibility(View.INVISIBLE);
                            } else if (StorageFactory.currentMemoryIndex != 0) {
                                textViewMemoryName.setVisibility(View.VISIBLE);
                                textViewMemoryPct.setVisibility(View.VISIBLE);
                                textViewMemoryValue.setVisibility(View.VISIBLE);
                            }
                        }

                        // Each percentage is the pair sum divided by the total, times 100.
                        // Example: RF 250 and LR 260 with a total of 1000 give 51%. A total of 0
                        // gives NaN, which is shown below as 0%.
                        if (dsWheelItemIndex.itemId == 1) {
                            memoryPct = ((dsmsAsync.rightFront + dsmsAsync.leftRear) / totalMemory) * 100f;

                            currentPct = ((frontRight + rearLeft) / total) * 100f;

                            currentValue = (frontRight + rearLeft);
                            memoryValue = (dsmsAsync.rightFront + dsmsAsync.leftRear);

                        } else if (dsWheelItemIndex.itemId == 2) {
                            memoryPct = ((dsmsAsync.leftFront + dsmsAsync.rightRear) / totalMemory) * 100f;

                            memoryValue = (dsmsAsync.leftFront + dsmsAsync.rightRear);

                            currentPct = ((frontLeft + rearRight) / total) * 100f;

                            currentValue = (frontLeft + rearRight);
                        } else if (dsWheelItemIndex.itemId == 3) {
                            memoryPct = (((dsmsAsync.rightFront + dsmsAsync.leftFront) / totalMemory) * 100f);
                            memoryValue = (dsmsAsync.rightFront + dsmsAsync.leftFront);

                            currentPct = ((frontRight + frontLeft) / total) * 100f;
                            currentValue = (frontRight + frontLeft);
                        } else if (dsWheelItemIndex.itemId == 4) {
                            memoryPct = (((dsmsAsync.rightRear + dsmsAsync.leftRear) / totalMemory) * 100f);
                            memoryValue = (dsmsAsync.rightRear + dsmsAsync.leftRear);

                            currentPct = ((rearRight + rearLeft) / total) * 100f;
                            currentValue = (rearRight + rearLeft);
                        } else if (dsWheelItemIndex.itemId == 5) {

                            memoryPct = (((dsmsAsync.leftFront + dsmsAsync.leftRear) / totalMemory) * 100f);

                            memoryValue = (dsmsAsync.leftFront + dsmsAsync.leftRear);

                            currentPct = ((frontLeft + rearLeft) / total) * 100f;

                            currentValue = (frontLeft + rearLeft);
                        } else if (dsWheelItemIndex.itemId == 6) {

                            memoryPct = (((dsmsAsync.rightFront + dsmsAsync.rightRear) / totalMemory) * 100f);

                            memoryValue = (dsmsAsync.rightFront + dsmsAsync.rightRear);

                            currentPct = ((frontRight + rearRight) / total) * 100f;
                            currentValue = (frontRight + rearRight);
                        } else if (dsWheelItemIndex.itemId == 7) {
                            //Logic for total

                            textViewPartialName.setText(dsWheelItemIndex.item);
                            // Total row: the percent columns hold the live and stored totals, and
                            // the value columns hold the rear left minus rear right difference,
                            // under the bite label for the live value. Example: LR 260 and RR 240
                            // show 20.
                            TextView textViewTotalPct = (TextView) row.findViewById(R.id.textViewCurrentPartialPct);
                            TextView textViewTotalMemoryPct = (TextView) row.findViewById(R.id.textViewMemoryPct);

                            TextView textViewTotalValue = (TextView) row.findViewById(R.id.textViewCurrentValue);
                            TextView textViewTotalMemoryValue = (TextView) row.findViewById(R.id.textViewMemoryValue);

                            textViewTotalMemoryPct.setText(toWeightDisplay(totalMemory));
                            textViewTotalPct.setText(toWeightDisplay(total));
                            String biteText = getString(R.string.bite_label)+toWeightDisplay(rearLeft.floatValue() - rearRight.floatValue());

                            textViewTotalValue.setText(biteText);
                            textViewTotalMemoryValue.setText(toWeightDisplay(dsmsAsync.leftRear - dsmsAsync.rightRear));
                            if (_appMode != AppModes.ECONOMY && StorageFactory.currentMemoryValues.name != null && !StorageFactory.currentMemoryValues.name.isEmpty()) {
                                textViewMemoryName.setText(StorageFactory.currentMemoryValues.name);
                            } else {
                                textViewMemoryName.setText(R.string.memory_label);
                            }
                        } else if (dsWheelItemIndex.itemId == 8) {
                            // The spacer takes the place of the inflated partial row. It is added
                            // here, so the later add check finds its tag and skips the unused row.
                            if (llWWWeightContainer.findViewWithTag(dsWheelItemIndex.itemId) == null) {
                                row = (LinearLayout) inflator.inflate(R.layout.wheel_weight_blank, llWWWeightContainer, false);
                                row.setTag(dsWheelItemIndex.itemId);
                                llWWWeightContainer.addView(row);
                            }
                        }


                        if (dsWheelItemIndex.itemId != 7 && dsWheelItemIndex.itemId != 8) {

                            // The slot name heads the memory column unless the app is in ECONOMY
                            // mode or the name is empty; then the generic memory label is used.
                            if (_appMode != AppModes.ECONOMY && StorageFactory.currentMemoryValues.name != null && !StorageFactory.currentMemoryValues.name.isEmpty()) {
                                textViewMemoryName.setText(StorageFactory.currentMemoryValues.name);
                            } else {
                                textViewMemoryName.setText(R.string.memory_label);
                            }
                            textViewPartialName.setText(dsWheelItemIndex.item);

                            // NaN, which comes from a 0 total, becomes a formatted zero percent.
                            // decimalFormat uses the resolution pattern from StorageFactory.
                            textViewMemoryPct.setText(("" + memoryPct).equals("NaN") ? decimalFormat.format(0L) + "%" : decimalFormat.format(memoryPct) + "% ");
                            textViewCurrentPartialPct.setText(("" + currentPct).equals("NaN") ? decimalFormat.format(0L) + "%" : decimalFormat.format(currentPct) + "%");
                            textViewCurrentValue.setText(toWeightDisplay(currentValue));
                            textViewMemoryValue.setText(toWeightDisplay(memoryValue));
                            UpdateTextViews(textViewMemoryName, textViewCurrentPartialPct, textViewMemoryPct, textViewCurrentValue, textViewMemoryValue);

                        }




                        // A row is added only when absent, so existing rows keep their place and
                        // are only updated.
                        if (llWWWeightContainer.findViewWithTag(dsWheelItemIndex.itemId)==null) {
                            llWWWeightContainer.addView(row);
                        }

                        // Border tags are strings such as "1border", distinct from the Integer
                        // item tags, so the two never match each other. Borders alternate between
                        // the right and left wedges, starting with the right one.
                        if (llWWWeightContainer.findViewWithTag((rowPosition+1)+"border") == null) {
                            LinearLayout rowBorder = (LinearLayout) inflator.inflate(R.layout.wheel_weight_border, llWWWeightContainer, false);
                            LinearLayout llBorder = (LinearLayout) rowBorder.findViewById(R.id.llBorder);
                            if (rowPosition %2 == 0) {
                                llBorder.setBackgroundResource(residRightPartialWedge);
                            } else {
                                llBorder.setBackgroundResource(residLeftPartialWedge);
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            llBorder.setLayoutParams(params);
                            rowBorder.setTag((rowPosition + 1)+"border");
                            llWWWeightContainer.addView(rowBorder);
                        }


                        rowPosition = rowPosition + 1;


                    }


                }
            }

        }


    }

    @Override
    public void FireOnWheelPageSelected() {


        if (getActivity() != null) {

            BindCar();
            RotateCar(true);


            //set initial slot to be the last slot from db
            MemoryIndexDataAccess mida = new MemoryIndexDataAccess(getActivity());
            if (textViewMemorySlot != null)
                textViewMemorySlot.setText(String.valueOf(mida.GetLastSlotIndex()));
            StorageFactory.currentMemoryIndex = mida.GetLastSlotIndex();
        }

    }

    @Override
    public void FireOnPageSelected() {

        if (getActivity() != null) {
            BindCar();
            RotateCar(true);

            //set initial slot to be the last slot from db
            MemoryIndexDataAccess mida = new MemoryIndexDataAccess(getActivity());
            StorageFactory.currentMemoryIndex = mida.GetLastSlotIndex();
            if (textViewMemorySlot != null)
                textViewMemorySlot.setText(String.valueOf(StorageFactory.currentMemoryIndex));

            BindValuesForSelectedMemory lastSlot = new BindValuesForSelectedMemory(StorageFactory.currentMemoryIndex);
            lastSlot.execute();
        }
    }

    @Override
    public void FireOnSettingsPageSelected() {

    }

    @Override
    public void FireOnSunlightPageSelected() {
    }

    @Override
    public void UpdatePadValues(PadPacket packet) {

        // The zero offsets are read from the database on every packet, so a new zeroing applies
        // from the next packet on.
        ZeroWheelValuesDataAccess zwda = new ZeroWheelValuesDataAccess(getActivity());
        DSMemorySlots dsms = zwda.GetZeroWheelWeightDetails();

        if (!packet.IsErrorWeight(packet.LF)) {
            double tempNetWeight = (packet.LF - (dsms.leftFront));
            StorageFactory.liveWheelValues[0] = RoundtoTenths(tempNetWeight);
            SmartLog.i("JaldaLix", "Update Pad value LF= " + tempNetWeight);
        } else {
            StorageFactory.liveWheelValues[0] = packet.LF;
        }

        if (!packet.IsErrorWeight(packet.RF)) {
            double tempNetWeight = (packet.RF - (dsms.rightFront));
            StorageFactory.liveWheelValues[1] = RoundtoTenths(tempNetWeight);

        } else {
            StorageFactory.liveWheelValues[1] = packet.RF;
        }

        if (!packet.IsErrorWeight(packet.RR)) {
            double tempNetWeight = (packet.RR - (dsms.rightRear));
            StorageFactory.liveWheelValues[3] = RoundtoTenths(tempNetWeight);
        } else {
            StorageFactory.liveWheelValues[3] = packet.RR;

        }

        if (!packet.IsErrorWeight(packet.LR)) {
            double tempNetWeight = (packet.LR - (dsms.leftRear));
            StorageFactory.liveWheelValues[2] = RoundtoTenths(tempNetWeight);

        } else {
            StorageFactory.liveWheelValues[2] = packet.LR;
        }

        RotateCarWhileDeviceUpdateValues();

        BindValues();
        InvalidatePadValues();
        BindWeightItemsInSelectedOrder doPartials = new BindWeightItemsInSelectedOrder();
        doPartials.execute();
        // The activity's disconnected flag takes precedence over the values just received.
        if (((WheelWeights) getActivity()).deviceDisconnected) {
            ShowZeroWhenDeviceDisconnected();
        }
    }




    /**
     * Reapplies the current angle instantly when it differs from the last angle applied here and
     * the last animation has finished. The angle is then recorded in tempAngle, so later packets
     * do nothing until the angle changes again.
     */
    private void RotateCarWhileDeviceUpdateValues() {
        if (StorageFactory.currentAngle != StorageFactory.tempAngle
                && rotateAnimation != null
                && rotateAnimation.hasStarted()
                && rotateAnimation.hasEnded()) {


            rotateAnimation = new RotateAnimation(
                    StorageFactory.currentAngle, StorageFactory.currentAngle,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(0);
            rotateAnimation.setFillAfter(true);

            llWWRotateCar.startAnimation(rotateAnimation);

            StorageFactory.tempAngle = StorageFactory.currentAngle;


        }
    }

    /**
     * Requests a redraw of the given row views after their text has changed.
     */
    private void UpdateTextViews(TextView tvMemoryName, TextView tvCurrentPct, TextView tvMemoryPct, TextView tvCurrentValue, TextView tvMemoryValue) {

        tvMemoryName.invalidate();
        tvCurrentPct.invalidate();
        tvMemoryPct.invalidate();
        tvCurrentValue.invalidate();
        tvMemoryValue.invalidate();

    }

    /**
     * Requests a redraw of the four wheel values, but only when all four views are present.
     */
    private void InvalidatePadValues() {
        if (textViewWheel1 != null && textViewWheel2 != null && textViewWheel3 != null && textViewWheel4 != null) {
            textViewWheel1.invalidate();
            textViewWheel2.invalidate();
            textViewWheel3.invalidate();
            textViewWheel4.invalidate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bmpCustomCar != null) {
            bmpCustomCar.recycle();
            bmpCustomCar = null;

        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        System.gc();
        Runtime.getRuntime().gc();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bla", "Value1");
        super.onSaveInstanceState(outState);
    }

    /**
     * Turns a raw level into a battery category at the wheel's index: 255 and anything above 100
     * mean not detected. Otherwise, levels above BATTERY_GREEN_VALUE are good, levels above
     * BATTERY_YELLOW_VALUE fair, and the rest poor. The indicators change on the next BindValues.
     */
    private void UpdateBatteryValue(int batLevel, int wheelIndex) {
        //clean up the byte value higher than 100
        if (batLevel != 255 && batLevel <= 100) {
            if (batLevel > Constants.BATTERY_GREEN_VALUE) {
                StorageFactory.batteryLevels[wheelIndex] = StorageFactory.BatteryLevel.good;      //green battery good charge
            } else if (batLevel > Constants.BATTERY_YELLOW_VALUE) {
                StorageFactory.batteryLevels[wheelIndex] = StorageFactory.BatteryLevel.fair;      //yellow battery requires charge soon
            } else {
                StorageFactory.batteryLevels[wheelIndex] = StorageFactory.BatteryLevel.poor;      //red battery needs charge
            }
        } else {
            StorageFactory.batteryLevels[wheelIndex] = StorageFactory.BatteryLevel.empty;         //transparent battery if not detected
        }
    }

    @Override
    public void UpdateBatteryValues(BatteryPacket packet) {

        // Packet fields map to the same indices as the live wheel values: LF 0, RF 1, LR 2 and RR
        // 3.
        UpdateBatteryValue(packet.lf, 0);
        UpdateBatteryValue(packet.rf, 1);
        UpdateBatteryValue(packet.lr, 2);
        UpdateBatteryValue(packet.rr, 3);
    }


    @Override
    public void notifyDeviceDisconnected() {

        ShowZeroWhenDeviceDisconnected();

    }


    /**
     * Puts the same fixed value in all four live slots, then rebinds the wheels and partials if
     * the fragment is attached. The partial task also needs an activity before it is started.
     */
    private void ShowZeroWhenDeviceDisconnected() {
        StorageFactory.liveWheelValues[0] = -20000.0;
        StorageFactory.liveWheelValues[1] = -20000.0;
        StorageFactory.liveWheelValues[3] = -20000.0;
        StorageFactory.liveWheelValues[2] = -20000.0;

        if (isAdded()) {

            BindValues();
            if (getActivity() != null) {
                BindWeightItemsInSelectedOrder bindWeightItemsInSelectedOrder = new BindWeightItemsInSelectedOrder();
                bindWeightItemsInSelectedOrder.execute();
            }
            InvalidatePadValues();

        }
    }


    @Override
    public void removeAllPartialViews() {

        // Clears every partial row and border, so the next partial task inflates them anew.
        // Because rows are reused by tag and added only when absent, clearing is what drops rows
        // or lets their order change.
        if (llWWWeightContainer != null) {
            llWWWeightContainer.removeAllViews();
        }
    }

    @Override
    public void goDemoMode() {

    }
    @Override
    public void notifyBadSysID() {

    }
    /**
     * Shown only when _showFragToasts is set. The toast is posted to the UI thread because this
     * method is also called from doInBackground, where a Toast cannot be shown directly.
     */
    public void displayFragToast(final String message) {
        if (!_showFragToasts)
            return;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }



}
