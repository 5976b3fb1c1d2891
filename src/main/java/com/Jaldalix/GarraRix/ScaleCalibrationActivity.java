/*
 * Runs the per-wheel scale calibration screen: it shows a car image that can be turned in quarter
 * steps, the live weight of each of the four pads placed around it, and buttons that drive a
 * calibration sequence for one selected pad. Weight packets reach HandleBTMessage and are
 * zero-corrected in UpdatePadValues into the shared StorageFactory.liveWheelValues array.
 * BindValues then maps that array onto the four on-screen positions by StorageFactory.currentAngle
 * and tags each label view with the Pad it now shows. Tapping a position sets selectedPad from
 * that tag, and the Start, Zero, Calibrate and Done buttons send commands for that pad through the
 * application object. The angle, live values and weight units are static StorageFactory fields, so
 * they outlive recreation of this screen, and onStart rebinds the car image and reapplies the
 * stored angle.
 */
package com.Jaldalix.GarraRix;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Jaldalix.GarraRix.Constants.Constants;
import com.Jaldalix.GarraRix.DataStructure.DSMemorySlots;
import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.DataStructure.PadPacket;
import com.Jaldalix.GarraRix.Utility.StorageFactory;
import com.Jaldalix.GarraRix.Utility.Utility;
import com.Jaldalix.GarraRix.Utility.WeightFormatter;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;
import com.Jaldalix.GarraRix.db.ZeroWheelValuesDataAccess;
import com.garrarix.parsing.types.Pad;
import com.garrarix.util.ScaleApplication;

public class ScaleCalibrationActivity extends BaseScaleActivity {

    private ImageView imageViewCar;
    private LinearLayout llCalibrate1, llCalibrate2;
    private TextView textViewCWeight1, textViewCWeight2, textViewCWeight3, textViewCWeight4;
    private TextView textViewCaliL1, textViewCaliL2, textViewCaliL3, textViewCaliL4;
    private ImageView imageViewRotateButton;
    private ImageView buttonCZero, buttonCalibrate, buttonStartCalibration, buttonCalibrationDone;
    private EditText editTextCalibrationWeight;
    /**
     * Resolved color values, not resource ids, read in onCreate; BindValues and markSelectedPad
     * paint the selected pad's weight yellow and the rest white.
     */
    int resIdWhite, resIdYellow;
    /**
     * Pad the calibration buttons act on; starts at LF and changes only when a position is tapped
     * outside step two.
     */
    private Pad selectedPad = Pad.LF;
    /**
     * Most recent car animation; click handling and RotateCarWhileDeviceUpdateValues check whether
     * it has finished before starting another.
     */
    private RotateAnimation rotateAnimation;
    private Bitmap bmpCustomCar;
	/**
	 * True from a valid Start until Done; while set, taps on positions no longer change
	 * selectedPad, so every command of one calibration goes to the same pad.
	 */
	protected boolean calibrationStep2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make this Activity Full Screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ----------------------------------------------
        // Handle screen orientation change event.
        if (_largeLandscape && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The alternate layout is used only when the _largeLandscape flag is set and the
            // device is in landscape; a landscape device without the flag gets the standard
            // layout.
            setContentView(R.layout.calibration_ll);
        } else {
            setContentView(R.layout.calibration);
        }
        // ----------------------------------------------

        // Bind Controls
        imageViewCar = findViewById(R.id.imageViewCar);
        // Panels swapped by Start and Done: llCalibrate1 is visible before calibration and
        // llCalibrate2 during step two.
        llCalibrate1 = findViewById(R.id.llCalibrate1);
        llCalibrate2 = findViewById(R.id.llCalibrate2);

        // The four weight views and their labels each stand for a screen position, not a wheel;
        // which wheel a position shows is decided by BindValues from the rotation angle.
        textViewCWeight1 = findViewById(R.id.textViewCWeight1);
        textViewCWeight2 = findViewById(R.id.textViewCWeight2);
        textViewCWeight3 = findViewById(R.id.textViewCWeight3);
        textViewCWeight4 = findViewById(R.id.textViewCWeight4);

        // Weight views and labels share one listener, so tapping either the number or the label at
        // a position selects the same pad.
        textViewCWeight1.setOnClickListener(onClickCalibrate);
        textViewCWeight2.setOnClickListener(onClickCalibrate);
        textViewCWeight3.setOnClickListener(onClickCalibrate);
        textViewCWeight4.setOnClickListener(onClickCalibrate);

        textViewCaliL1 = findViewById(R.id.textViewWheel1Label);
        textViewCaliL2 = findViewById(R.id.textViewWheel2Label);
        textViewCaliL3 = findViewById(R.id.textViewWheel3Label);
        textViewCaliL4 = findViewById(R.id.textViewWheel4Label);

        imageViewRotateButton = findViewById(R.id.imageViewCalRotate);
        imageViewRotateButton.setOnClickListener(onClickCalibrate);

        textViewCaliL1.setOnClickListener(onClickCalibrate);
        textViewCaliL2.setOnClickListener(onClickCalibrate);
        textViewCaliL3.setOnClickListener(onClickCalibrate);
        textViewCaliL4.setOnClickListener(onClickCalibrate);

        buttonCZero = findViewById(R.id.buttonCZero);
        buttonCZero.setOnClickListener(onClickCalibrate);

        buttonStartCalibration = findViewById(R.id.buttonStartCalibration);
        buttonStartCalibration.setOnClickListener(onClickCalibrate);

        buttonCalibrate = findViewById(R.id.buttonCalibrate);
        buttonCalibrate.setOnClickListener(onClickCalibrate);

        buttonCalibrationDone = findViewById(R.id.buttonCalibrationDone);
        buttonCalibrationDone.setOnClickListener(onClickCalibrate);

        editTextCalibrationWeight = findViewById(R.id.editTextCalibrationWeight);
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the typed calibration weight at eight characters.
        FilterArray[0] = new InputFilter.LengthFilter(8);
        // Filter, touch handling and the default value are set only when the field is found in the
        // loaded layout.
        if (editTextCalibrationWeight != null) {
            editTextCalibrationWeight.setFilters(FilterArray);
            editTextCalibrationWeight.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Focus is granted on touch, and returning false lets the field still handle
                    // the touch itself.
                    editTextCalibrationWeight.setFocusable(true);
                    editTextCalibrationWeight.setFocusableInTouchMode(true);
                    return false;
                }
            });
            convertDefaultValueToSelectedUnit();
        }

        // Colors are read once here, before the BindValues call in onStart uses them.
        resIdWhite = getResources().getColor(R.color.white);
        resIdYellow = getResources().getColor(R.color.yellow);
        // -----------------------------------------
    }

    public void onStart() {
        super.onStart();
        // BindCar runs on every start, so a car type changed in settings takes effect when the
        // screen returns.
        BindCar();
        // Restore the car's current rotation (on device rotation)
        RotateCar(true);
    }


    public void onDestroy() {
        super.onDestroy();

        // Free memory allocated for bmpCustomCar
        if (bmpCustomCar != null) {
            // Only a bitmap held in bmpCustomCar is recycled; drawables set by BindCar are not
            // touched here.
            bmpCustomCar.recycle();
            bmpCustomCar = null;
        }

        // Ask the garbage collector to free the memory.
        System.gc();
        // Both calls only request a collection; neither waits for memory to be freed.
        Runtime.getRuntime().gc();
    }

    /**
     * Reads the large-landscape flag from the arguments; with null arguments the current value is
     * kept.
     */
    protected void ParseArgs(Bundle args) {
        if (args != null) {
            _largeLandscape = args.getBoolean("LargeLandscape");
        }
    }

    /**
     * The base class handles the message first; the rest runs on the UI thread because it updates
     * views.
     */
    public void HandleBTMessage(final Message msg) {
        super.HandleBTMessage(msg);

        selfRef.runOnUiThread(new Runnable() {
            public void run() {
                Bundle bundle = msg.getData();
                // Every incoming message clears the disconnected flag before the packet type is
                // checked.
                deviceDisconnected = false;

                if (bundle.getString("PacketType").contentEquals("BadSysID")) {

                } else if (bundle.getString("PacketType").contentEquals("Weight")) {
                    // The four values are unpacked into a PadPacket and handed to UpdatePadValues,
                    // which zero-corrects and displays them.
                    PadPacket padPacket = new PadPacket();

                    // Weights arrive as integer hundredths. For example, 12345 becomes 123.45, and
                    // a missing key gives -2000000 / 100, the -20000 marker.
                    padPacket.LF = (float) (bundle.getInt("LF_Weight", -2000000) / 100.0);
                    padPacket.LR = (float) (bundle.getInt("LR_Weight", -2000000) / 100.0);
                    padPacket.RF = (float) (bundle.getInt("RF_Weight", -2000000) / 100.0);
                    padPacket.RR = (float) (bundle.getInt("RR_Weight", -2000000) / 100.0);

                    UpdatePadValues(padPacket);
                } else if (bundle.getString("PacketType").contentEquals("LostConnection")) {
                    // Lost connection to scale
                }
            }
        });
    }

    /**
     * Turns the car a further quarter turn: the angle is stepped first, then a two-second
     * animation runs from 90 degrees behind the new angle to it; for example from 270 the angle
     * wraps to 0 and the animation goes from -90 to 0. fillAfter keeps the image at the end angle,
     * and BindValues remaps the positions at once, before the animation finishes.
     */
    private void RotateCar() {
        IncrementRotateAngle();

        rotateAnimation = new RotateAnimation(StorageFactory.currentAngle - 90, StorageFactory.currentAngle, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setFillAfter(true);

        imageViewCar.startAnimation(rotateAnimation);
        BindValues();
    }

    /**
     * Keeps the shared angle within 0, 90, 180 and 270 when it starts at one of them: 270 plus 90
     * gives 360, which wraps to 0.
     */
    private void IncrementRotateAngle() {
        StorageFactory.currentAngle += 90;

        if (StorageFactory.currentAngle == 360) {
            StorageFactory.currentAngle = 0;
        }
    }

    /**
     * Once a user turn has finished, replaces the ended animation with a zero-length one fixed at
     * currentAngle and records that angle in tempAngle. Later packets then find the two angles
     * equal and return at once, so this happens once per turn; while the two-second turn is still
     * running nothing is replaced.
     */
    private void RotateCarWhileDeviceUpdateValues() {
        if (StorageFactory.currentAngle == StorageFactory.tempAngle) {
            return;
        }

        // With no animation yet, or one not yet started, nothing is done and tempAngle stays
        // behind, so the check repeats on the next packet.
        if (rotateAnimation != null) {
            if (rotateAnimation.hasStarted()) {
                if (rotateAnimation.hasEnded()) {
                    rotateAnimation = new RotateAnimation(StorageFactory.currentAngle, StorageFactory.currentAngle, RotateAnimation.RELATIVE_TO_SELF,
                            0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setDuration(0);
                    rotateAnimation.setFillAfter(true);

                    imageViewCar.startAnimation(rotateAnimation);

                    StorageFactory.tempAngle = StorageFactory.currentAngle;
                }
            }
        }
    }

    /**
     * Picks the car image from the saved car type and the screen: types 1 to 4 use the
     * large-landscape drawable only in landscape with the flag set, the plain drawable in other
     * landscape cases, and the calibration-screen drawable in portrait. Type 5 loads a custom PNG
     * from external storage; any other type, or null settings, leaves the image as the layout set
     * it.
     */
    private void BindCar() {
        DSSettings dss = (new SettingsDataAccess(this)).GetSettingsDetails();
        int custom_car_width = 0;

        if (dss != null) {
            int orientationLandscape = getResources().getConfiguration().orientation;

            switch (dss.car) {

                case 1:		//Stock Car
                    if (orientationLandscape == Configuration.ORIENTATION_LANDSCAPE) {
                        if (_largeLandscape) {
                            imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.stock_car_calibration_screen_lrgland));
                        } else {
                            imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.stock_car));
                        }
                    } else
                        imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.stock_car_calibration_screen));
                    break;

                case 2:		//Modify Car
                    if (orientationLandscape == Configuration.ORIENTATION_LANDSCAPE) {
                        if (_largeLandscape) {
                            imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.modified_car_calibration_screen_lrgland));
                        } else {
                            imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.modified_car));
                        }
                    } else
                        imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.modified_car_calibration_screen));
                    break;

                case 3:		//Indie1 Car
                    if (orientationLandscape == Configuration.ORIENTATION_LANDSCAPE) {
                        if (_largeLandscape) {
                            imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.indif1_car_calibration_screen_lrgland));
                        } else {
                            imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.indif1_car));
                        }
                    } else
                        imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.indif1_car_calibration_screen));
                    break;

                case 4:		//Kart car
                    if (orientationLandscape == Configuration.ORIENTATION_LANDSCAPE) {
                        if (_largeLandscape) {
                            imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.kart_car_calibration_screen_lrgland));
                        } else {
                            imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.kart_car));
                        }
                    } else
                        imageViewCar.setImageDrawable(getResources().getDrawable(R.drawable.kart_car_calibration_screen));
                    break;

                case 5:     //Custom Image
                    // The target width is a string resource parsed as an int; zero or less clears
                    // the image instead of loading the file.
                    custom_car_width = Integer.parseInt(getResources().getString(R.string.custom_car_width_calibration));

                    if (custom_car_width > 0) {
                        try {
                            // decodeFile returns null when the file is absent or cannot be
                            // decoded, so getWidth then throws and the catch clears the image.
                            Bitmap bmp = BitmapFactory.decodeFile("/" + Environment.getExternalStorageDirectory().toString() + "/Garrarix/customcar.png");
                            float widthBMP = bmp.getWidth();
                            float heightBMP = bmp.getHeight();

                            // Scales to the target width while keeping proportions. For example, a
                            // 400 by 200 image with target width 200 has ratio 0.5, new height
                            // 100, and both scale factors 0.5.
                            float aspectRatio = heightBMP / widthBMP;
                            int newWidth = custom_car_width;
                            float newHeight = newWidth * aspectRatio;

                            float scaleWidth = ((float) newWidth) / widthBMP;
                            float scaleHeight = newHeight / heightBMP;

                            Matrix matrix = new Matrix();
                            matrix.postScale(scaleWidth, scaleHeight);

                            // createBitmap applies the matrix to the whole source, so the result
                            // has the new size; filtering is on for smoother scaling.
                            Bitmap bmpScaled = Bitmap.createBitmap(bmp, 0, 0, (int) widthBMP, (int) heightBMP, matrix, true);
                            BitmapDrawable background = new BitmapDrawable(bmpScaled);

                            if (bmpScaled != null) {
                                imageViewCar.setImageDrawable(background);
                            }
                        } catch (Exception ex) {
                            imageViewCar.setImageDrawable(null);
                        }
                    } else {
                        imageViewCar.setImageDrawable(null);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Fills the weight field with the default in the current units through WeightFormatter. A null
     * field makes setText throw, which the catch absorbs; its null check then writes nothing.
     */
    private void convertDefaultValueToSelectedUnit() {
		/*Default calibration weight is 800, shown in the selected unit*/
        WeightFormatter wf = new WeightFormatter();
        wf.setUnitsOfWeight(StorageFactory.unitsOfWeight);

        try {
            editTextCalibrationWeight.setText(("" + (wf.toWeightDisplay(800.0))).trim());
        } catch (NullPointerException exCast) {
            if (editTextCalibrationWeight != null) {
                editTextCalibrationWeight.setText("" + wf.toWeightDisplay(800.0));
            }
        }
    }

    /**
     * Callers check that the text holds a digit and is in range first; the result is then
     * multiplied by 100 and truncated to an int before sending.
     */
    private Float convertValueEnterdToLBSUnit() {
        // The entered value is multiplied by unitsOfWeight, the factor WeightFormatter divides
        // pounds by for display, before it is sent to the scale.
        return (StorageFactory.unitsOfWeight * Float.parseFloat(editTextCalibrationWeight.getText().toString().trim()));
    }

    /**
     * Maps the four shared live values onto the screen positions for the current angle and retags
     * the labels so clicks select the right pad. With index 0 LF, 1 RF, 2 LR and 3 RR, angle 0
     * shows LF, RF, RR, LR at positions 1 to 4, and each quarter turn moves every wheel one
     * position on, so at 90 position 1 shows LR and position 2 shows LF.
     */
    private void BindValues() {
        // Returns early if any weight view is not found in the layout.
        if ((textViewCWeight1 == null) || (textViewCWeight2 == null) || (textViewCWeight3 == null) || (textViewCWeight4 == null)) {
            return;
        }

        WeightFormatter wf = new WeightFormatter();
        wf.setUnitsOfWeight(StorageFactory.unitsOfWeight);

        // All positions are reset to white; the block for the current angle then marks one yellow,
        // and markSelectedPad finally overrides that with the selected pad's position.
        textViewCWeight1.setTextColor(resIdWhite);
        textViewCWeight2.setTextColor(resIdWhite);
        textViewCWeight3.setTextColor(resIdWhite);
        textViewCWeight4.setTextColor(resIdWhite);

        if (StorageFactory.currentAngle == 0) {
            textViewCWeight1.setTextColor(resIdYellow);

            textViewCWeight1.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[0]) + " ");
            textViewCWeight2.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[1]) + " ");
            textViewCWeight4.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[2]) + " ");
            textViewCWeight3.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[3]) + " ");

            textViewCaliL1.setText(R.string.LF_short);
            textViewCaliL2.setText(R.string.RF_short);
            textViewCaliL3.setText(R.string.RR_short);
            textViewCaliL4.setText(R.string.LR_short);

            // Tags are what click handling and markSelectedPad read, so each angle block sets them
            // together with the label text.
            textViewCaliL1.setTag(Pad.LF);
            textViewCaliL2.setTag(Pad.RF);
            textViewCaliL3.setTag(Pad.RR);
            textViewCaliL4.setTag(Pad.LR);
        }

        if (StorageFactory.currentAngle == 90) {
            textViewCWeight2.setTextColor(resIdYellow);

            textViewCWeight1.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[2]) + " ");
            textViewCWeight2.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[0]) + " ");
            textViewCWeight4.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[3]) + " ");
            textViewCWeight3.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[1]) + " ");

            textViewCaliL1.setText(R.string.LR_short);
            textViewCaliL2.setText(R.string.LF_short);
            textViewCaliL3.setText(R.string.RF_short);
            textViewCaliL4.setText(R.string.RR_short);

            textViewCaliL1.setTag(Pad.LR);
            textViewCaliL2.setTag(Pad.LF);
            textViewCaliL3.setTag(Pad.RF);
            textViewCaliL4.setTag(Pad.RR);
        }

        if (StorageFactory.currentAngle == 180) {
            textViewCWeight3.setTextColor(resIdYellow);

            textViewCWeight1.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[3]) + " ");
            textViewCWeight2.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[2]) + " ");
            textViewCWeight4.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[1]) + " ");
            textViewCWeight3.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[0]) + " ");

            textViewCaliL1.setText(R.string.RR_short);
            textViewCaliL2.setText(R.string.LR_short);
            textViewCaliL3.setText(R.string.LF_short);
            textViewCaliL4.setText(R.string.RF_short);

            textViewCaliL1.setTag(Pad.RR);
            textViewCaliL2.setTag(Pad.LR);
            textViewCaliL3.setTag(Pad.LF);
            textViewCaliL4.setTag(Pad.RF);
        }

        if (StorageFactory.currentAngle == 270) {
            textViewCWeight4.setTextColor(resIdYellow);

            textViewCWeight1.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[1]) + " ");
            textViewCWeight2.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[3]) + " ");
            textViewCWeight4.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[0]) + " ");
            textViewCWeight3.setText(" " + wf.toWeightDisplay(StorageFactory.liveWheelValues[2]) + " ");

            textViewCaliL1.setText(R.string.RF_short);
            textViewCaliL2.setText(R.string.RR_short);
            textViewCaliL3.setText(R.string.LR_short);
            textViewCaliL4.setText(R.string.LF_short);

            textViewCaliL1.setTag(Pad.RF);
            textViewCaliL2.setTag(Pad.RR);
            textViewCaliL3.setTag(Pad.LR);
            textViewCaliL4.setTag(Pad.LF);
        }

        // Runs after retagging, so the highlight follows the selected pad to its new position
        // after a turn.
        markSelectedPad();
        InvalidatePadValues();
    }

    /**
     * Highlights the position whose label tag is the selected pad, comparing enum values by
     * reference; if no label carries that pad the colors are left as they are.
     */
    private void markSelectedPad() {
        if (selectedPad == textViewCaliL1.getTag()) {
            textViewCWeight1.setTextColor(resIdYellow);

            textViewCWeight2.setTextColor(resIdWhite);
            textViewCWeight3.setTextColor(resIdWhite);
            textViewCWeight4.setTextColor(resIdWhite);
        } else if (selectedPad == textViewCaliL2.getTag()) {
            textViewCWeight2.setTextColor(resIdYellow);

            textViewCWeight1.setTextColor(resIdWhite);
            textViewCWeight3.setTextColor(resIdWhite);
            textViewCWeight4.setTextColor(resIdWhite);
        } else if (selectedPad == textViewCaliL3.getTag()) {
            textViewCWeight3.setTextColor(resIdYellow);

            textViewCWeight1.setTextColor(resIdWhite);
            textViewCWeight2.setTextColor(resIdWhite);
            textViewCWeight4.setTextColor(resIdWhite);
        } else if (selectedPad == textViewCaliL4.getTag()) {
            textViewCWeight4.setTextColor(resIdYellow);

            textViewCWeight1.setTextColor(resIdWhite);
            textViewCWeight2.setTextColor(resIdWhite);
            textViewCWeight3.setTextColor(resIdWhite);
        }
    }

    /**
     * Forces the four weight views to redraw; like BindValues it does nothing when any of them is
     * null.
     */
    private void InvalidatePadValues() {
        if ((textViewCWeight1 == null) || (textViewCWeight2 == null) || (textViewCWeight3 == null) || (textViewCWeight4 == null)) {
            return;
        }

        textViewCWeight1.invalidate();
        textViewCWeight2.invalidate();
        textViewCWeight3.invalidate();
        textViewCWeight4.invalidate();
    }

    /**
     * Converts one packet into the shared live values, storing LR at index 2 and RR at index 3 to
     * match the layout BindValues reads. Zero offsets are read from the database on every packet.
     * Each pad is handled on its own, so a marker on one pad does not affect the others.
     */
    private void UpdatePadValues(final PadPacket packet) {

		ZeroWheelValuesDataAccess zwda = new ZeroWheelValuesDataAccess(this);
	    DSMemorySlots dsms = zwda.GetZeroWheelWeightDetails();
	    
        // The two marker values are copied through unchanged, so they keep their exact value
        // rather than being shifted by the stored zero.
        if ((packet.LF == -10000) || (packet.LF == -20000)) {
            StorageFactory.liveWheelValues[0] = packet.LF;
        } else {
            // A real reading has the pad's stored zero taken off and stays in pounds, which
            // BindValues' WeightFormatter converts. For example, LF 512.00 with a zero of 12.00
            // gives 500.00.
            StorageFactory.liveWheelValues[0] = (float) (packet.LF - dsms.leftFront);
        }
        
        if ((packet.RF == -10000) || (packet.RF == -20000))
            StorageFactory.liveWheelValues[1] = packet.RF;
        
        else
        {
        	StorageFactory.liveWheelValues[1] = (float)(packet.RF - dsms.rightFront); 
        }
        
        
        if ((packet.RR == -10000) || (packet.RR == -20000)) {
            StorageFactory.liveWheelValues[3] = packet.RR;
        } else {
            StorageFactory.liveWheelValues[3] = (float)(packet.RR - dsms.rightRear);
        }
        
        if ((packet.LR == -10000) || (packet.LR == -20000)) {
        	StorageFactory.liveWheelValues[2] = packet.LR;
        } else {
            StorageFactory.liveWheelValues[2] = (float)(packet.LR - dsms.leftRear);
        }

        // The rotation is pinned before BindValues redraws the positions with the new values.
        RotateCarWhileDeviceUpdateValues();
        BindValues();
        InvalidatePadValues();

        // When the inherited disconnected flag is set, the values just written are replaced with
        // the -20000 marker for all four pads.
        if (deviceDisconnected)
            ShowZeroWhenDeviceDisconnected();
    }

    /**
     * Reapplies the stored angle without visible motion: start and end are both currentAngle, so
     * the two-second duration only delays when hasEnded becomes true, and rotate taps are ignored
     * until then. BindValues then remaps positions for that angle.
     */
    private void RotateCar(boolean pageLoad) {
        rotateAnimation = new RotateAnimation(StorageFactory.currentAngle, StorageFactory.currentAngle, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setFillAfter(true);

        imageViewCar.startAnimation(rotateAnimation);

        BindValues();
    }

    /**
     * Public entry that rewrites the weight field with the unit-converted default, discarding any
     * entered value.
     */
    public void resetLayout() {
        convertDefaultValueToSelectedUnit();
    }

    /**
     * Sets all four live values to the same marker a missing packet key produces, then redraws.
     */
    private void ShowZeroWhenDeviceDisconnected() {
        StorageFactory.liveWheelValues[0] = -20000.0;
        StorageFactory.liveWheelValues[1] = -20000.0;
        StorageFactory.liveWheelValues[2] = -20000.0;
        StorageFactory.liveWheelValues[3] = -20000.0;

        BindValues();
        InvalidatePadValues();
    }

    View.OnClickListener onClickCalibrate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // A new turn starts only when there is no animation, it has not started, or it has
                // ended; taps during a running turn are dropped, so angle steps never overlap.
                case R.id.imageViewCalRotate:
                    if (rotateAnimation != null) {
                        if (rotateAnimation.hasStarted()) {
                            if (rotateAnimation.hasEnded()) {
                                RotateCar();
                            }
                        } else {
                            RotateCar();
                        }
                    } else
                        RotateCar();
                    break;

                case R.id.textViewCWeight1:
                case R.id.textViewWheel1Label:
                    // Selection is locked during step two so the pad cannot change between Start
                    // and Done.
                    if (!calibrationStep2) {
                        selectedPad = (Pad) textViewCaliL1.getTag();
                        markSelectedPad();
                    }
                    break;

                case R.id.textViewCWeight2:
                case R.id.textViewWheel2Label:
                    if (!calibrationStep2) {
                        selectedPad = (Pad) textViewCaliL2.getTag();
                        markSelectedPad();
                    }
                    break;

                case R.id.textViewCWeight4:
                case R.id.textViewWheel4Label:
                    if (!calibrationStep2) {
                        selectedPad = (Pad) textViewCaliL4.getTag();
                        markSelectedPad();
                    }
                    break;

                case R.id.textViewCWeight3:
                case R.id.textViewWheel3Label:
                    if (!calibrationStep2) {
                        selectedPad = (Pad) textViewCaliL3.getTag();
                        markSelectedPad();
                    }
                    break;

                case R.id.buttonStartCalibration:
                    // The keyboard is hidden before validation, so it closes even when the value
                    // is rejected.
                    hideSoftKeyboard();
                	// The accepted range depends on units. With unitsOfWeight 1.0 it is 90 to
                	// 1010; otherwise it is the same range divided by about 2.2046 (90 / 2.2046 ≈
                	// 40.823). The check for a digit comes first, so parseFloat never sees blanks or
                	// a lone ".".
                	if(StorageFactory.unitsOfWeight == 1.0f)
                	{
                		if (!editTextCalibrationWeight.getText().toString().trim().replace(".", "").equals("") && 
                				Float.parseFloat(editTextCalibrationWeight.getText().toString().trim()) >= Constants.CALIBRATION_MIN_VALUE && 
                				Float.parseFloat(editTextCalibrationWeight.getText().toString().trim()) <= Constants.CALIBRATION_MAX_VALUE) {
                			
                			// Step two: Zero and Done are enabled and Calibrate is disabled until
                			// Zero is pressed.
                			llCalibrate1.setVisibility(View.GONE);
                			llCalibrate2.setVisibility(View.VISIBLE);

	                        calibrationStep2 = true;
	                        
	                        buttonCZero.setEnabled(true);
	                        buttonCalibrate.setEnabled(false);
	                        buttonCalibrationDone.setEnabled(true);
	                        // The entered weight is multiplied by 100 before the int cast in
	                        // callCalibrateToWeightMethod; for example 800 entered with
	                        // unitsOfWeight 1.0 is sent as 80000.
	                        callCalibrateToWeightMethod(selectedPad, (convertValueEnterdToLBSUnit()*100));						       
                		}
                		else {
                			// An empty, out-of-range or lone-dot entry only shows a message; no
                			// command is sent and the first panel stays.
                			Utility.notifyMsg(selfRef, getString(R.string.invalid_calibration_value));
                		}
                	}
                	else
                	{
                		if (!editTextCalibrationWeight.getText().toString().trim().replace(".", "").equals("") && 
                				Float.parseFloat(editTextCalibrationWeight.getText().toString().trim()) >= Constants.CALIBRATION_MIN_VALUE_KG && 
                				Float.parseFloat(editTextCalibrationWeight.getText().toString().trim()) <= Constants.CALIBRATION_MAX_VALUE_KG) {
                			// In this branch the command is sent before the panels switch, while
                			// the other branch switches first; the resulting state is the same.
                			callCalibrateToWeightMethod(selectedPad, (convertValueEnterdToLBSUnit()*100));
                			
                			llCalibrate1.setVisibility(View.GONE);
                			llCalibrate2.setVisibility(View.VISIBLE);

	                        calibrationStep2 = true;
	                        
	                        buttonCZero.setEnabled(true);
	                        buttonCalibrate.setEnabled(false);
	                        buttonCalibrationDone.setEnabled(true);
                		}
                		else {
                			Utility.notifyMsg(selfRef, getString(R.string.invalid_calibration_value));
                		}
                	}
                    break;

                case R.id.buttonCZero:
                	// Updates the selected pad's stored zero through the same data access that
                	// UpdatePadValues reads on each packet, then sends the zero command.
                	ZeroWheelValuesDataAccess zwda = new ZeroWheelValuesDataAccess(selfRef);
                	zwda.UpdateZeroValue(selectedPad);
                    callCalibrateZeroMethod(selectedPad);
                    BindValues();

                    buttonCZero.setEnabled(true);
                    // Zeroing re-enables Calibrate, which Start had disabled.
                    buttonCalibrate.setEnabled(true);
                    break;

                case R.id.buttonCalibrate:
                    // Calibrate disables itself after sending, so a second press needs Zero or
                    // Done to enable it again.
                    callCalibrateMethod(selectedPad);
                    buttonCalibrate.setEnabled(false);
                    buttonCalibrationDone.setEnabled(true);
                    break;

                case R.id.buttonCalibrationDone:
                    // Done ends step two from any point: it restores the first panel, unlocks pad
                    // selection and sends an abort to the scale.
                    calibrationStep2 = false;

                    buttonCalibrate.setEnabled(true);
                    buttonCZero.setEnabled(true);

                    llCalibrate1.setVisibility(View.VISIBLE);
                    llCalibrate2.setVisibility(View.GONE);

                    callCalibrateAbortMethod();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Hides the keyboard for the weight field's window and sets the window so the keyboard stays
     * hidden when it regains focus.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextCalibrationWeight.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    // These functions relay input on to the communication protocol

    public void callCalibrateZeroMethod(Pad pad) {
        // Each relay shows a debug toast and forwards to the matching send method on the
        // ScaleApplication instance.
        displayDebugToast("CalibrateZero");
        ((ScaleApplication) getApplication()).sendCalibrateZero(pad);
    }

    /**
     * The float weight is truncated, not rounded, by the int cast; for example 12345.6 is sent as
     * 12345.
     */
    public void callCalibrateToWeightMethod(Pad pad, float weight) {
        displayDebugToast("CalibrateToWeight");
        ((ScaleApplication) getApplication()).sendCalibrateToWeight(pad, (int) weight);
    }

    public void callCalibrateMethod(Pad pad) {
        displayDebugToast("Calibrate");
        ((ScaleApplication) getApplication()).sendCalibrate(pad);
    }

    public void callCalibrateAbortMethod() {
        // Sends an abort without a pad argument; Done calls it after resetting the local state.
        displayDebugToast("Calibrate Abort");
        ((ScaleApplication) getApplication()).sendCalibrateAbort();
    }

    // ----------------------------------------------------------

}
