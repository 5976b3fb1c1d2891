/*
 * Runs the settings page: it inflates one of two layouts, hooks its views to shared listeners and
 * fills them from stored settings and wheel-order rows. Radio-style choices set a field, and
 * sometimes a StorageFactory static too, redraw their group with a Clear then Show pair, and call
 * UpdateSettings, which rewrites the whole settings record. Partial-weight tick boxes hand out
 * rising order numbers, which are held in partialWeightList and saved through
 * WeightIndexDataAccess. Keyboard and dialog flags kept in StorageFactory let
 * InitializeSettingsLayoutObjects restore the code-entry state on a rebuilt layout. That method
 * must run after every inflate.
 */
package com.Jaldalix.GarraRix.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.Jaldalix.GarraRix.Constants.Constants;
import com.Jaldalix.GarraRix.DataStructure.AppModes;
import com.Jaldalix.GarraRix.DataStructure.DSMemorySlots;
import com.Jaldalix.GarraRix.DataStructure.DSSettings;
import com.Jaldalix.GarraRix.DataStructure.DSWheelItemIndex;
import com.Jaldalix.GarraRix.DataStructure.DSWheelOrder;
import com.Jaldalix.GarraRix.DataStructure.Skins;
import com.Jaldalix.GarraRix.PageSelected;
import com.Jaldalix.GarraRix.R;
import com.Jaldalix.GarraRix.ScaleCalibrationActivity;
import com.Jaldalix.GarraRix.Utility.AsteriskPasswordTransformationMethod;
import com.Jaldalix.GarraRix.Utility.CSVDataWriter;
import com.Jaldalix.GarraRix.Utility.StorageFactory;
import com.Jaldalix.GarraRix.WheelWeights;
import com.Jaldalix.GarraRix.db.AppDatabase;
import com.Jaldalix.GarraRix.db.MemoryIndexDataAccess;
import com.Jaldalix.GarraRix.db.MemorySlotsDataAccess;
import com.Jaldalix.GarraRix.db.SettingsDataAccess;
import com.Jaldalix.GarraRix.db.WeightIndexDataAccess;
import com.Jaldalix.GarraRix.db.ZeroWheelValuesDataAccess;
import com.garrarix.parsing.types.Pad;
import com.garrarix.util.ScaleApplication;
import com.garrarix.util.SystemUtil;

import java.util.ArrayList;

/**
 * Settings page fragment.
 */
public class Settings extends ActivityBaseFragment implements PageSelected {
	/**
	 * Set once the blank row has been ticked, so that row can be ticked only once per sequence;
	 * Start Over is the only place here that clears it.
	 */
	private boolean blankLineInserted = false;
	private ImageView imageViewBlank;
	private TextView textViewBlank;
	/**
	 * Highest order number handed out so far; the next tick gets this plus one. A value of 0 means
	 * no row has been ticked yet.
	 */
	private int wheelOrderValue = 0;
	/**
	 * Car choice as stored in settings. Codes 1 to 5 map to the stock, modified, IndiF1, kart and
	 * custom radio buttons in ShowSelectedCar; any other value shows none selected.
	 */
	private int selectedCar = 0;
	private ImageView imageViewStockCar;
	private ImageView imageViewModifiedCar;
	private ImageView imageViewKart;
	private ImageView imageViewIndiF1;
	private ImageView imageViewCustomCar;
	/**
	 * Selections stored in settings as small codes: resolution 1 to 3 (Res10, Res05, Res01), unit
	 * 1 English or 2 metric, partial 1 or 2 (partial01, Partial001). Each is 0 until
	 * BindSettingsData or a click sets it.
	 */
	private int selectedWeightResolution = 0;
	private int selectedUnit = 0;
	private int selectedPartial=0;
	private EditText editTextPassword;
	private ImageView imageViewRes10;
	private ImageView imageViewRes05;
	private ImageView imageViewRes01;
	private ImageView imageViewUnitEnglish;
	private ImageView imageViewUnitMetric;
	private ImageView imageViewpartial01;
	private ImageView imageViewPartial001;
	/**
	 * Static, so it is shared by every instance of this fragment. The two-view press sets it when
	 * it opens the calibration prompt, and the prompt's Yes and No buttons clear it, so repeated
	 * presses do not stack dialogs.
	 */
	private static boolean inCalibrationDialog = false;
	private ImageView imageViewCross;
	private ImageView imageViewDiagonal;
	private ImageView imageViewFront;
	private ImageView imageViewRear;
	private ImageView imageViewLeft;
	private ImageView imageViewRight;
	private ImageView imageViewTotal;
	private TextView textViewCross;
	private TextView textViewDiagonal;
	private TextView textViewFront;
	private TextView textViewRear;
	private TextView textViewLeft;
	private TextView textViewRight;
	private TextView textViewTotal;
	private ImageView imageViewStock;
	/**
	 * Seven rows, cross through total, can be numbered without the blank row; ticking the blank
	 * row raises the cap by one so all eight fit.
	 */
	private static int MAX_WHEELORDER_VALUE = 7;
	private int wheelOrderMaxValue = MAX_WHEELORDER_VALUE;
	/**
	 * Holds eight entries once built: indexes 0 to 6 are cross, diagonal, front, rear, left, right
	 * and total, and index 7 is the blank row. An order of 0 means unticked; the item id saved
	 * with InsertWeightIndex is the index plus one.
	 */
	private ArrayList<DSWheelOrder> partialWeightList = new ArrayList<DSWheelOrder>();
	private ImageView imageViewCustomCarImage;
	private RelativeLayout relLayoutCustomCar;
	/**
	 * One-shot guard for the pre-draw listener in ShowCustomCar, so the image is decoded and
	 * scaled only on the first pass where the reference view has a size.
	 */
	boolean sizeNotSet;
	private ImageView imageViewDemoMode;
	private  ImageView buttonClearTareValues;
	private ImageView imageViewRedSkin;
	private ImageView imageViewIndustrialSkin;
	private Dialog dialogWarning;
	private Dialog dialogChangeCode;
	
	/**
	 * Drawable ids for the empty and ticked boxes, chosen in InitializeSettingsLayoutObjects from
	 * _largeLandscape.
	 */
	int idTickBox;
	int idTickBoxDone;
	/**
	 * Hold color values resolved from resources, not resource ids.
	 */
	int resIdWhite;
	int resIdYellow; 
	/**
	 * Pressed state of the top checkerboard and the footer, kept across touch events so
	 * onTouchSettings can see both held down at once.
	 */
	private boolean topclick;
	private boolean bottomclick;
	
	/**
	 * Handles the skin change user action and updates settings db with new value
	 */
	OnClickListener onClickSkinSwitch = new OnClickListener() {
		public void onClick(View v) {
			// The view id picks the skin into the shared _skin field. UpdateSettings saves it
			// before the host activity is finished. A view with another id leaves _skin unchanged
			// but still saves and finishes.
			WheelWeights wwActivity = (WheelWeights) getActivity();
			
			switch( v.getId() ) {
			case R.id.imageViewRedSkin:
				_skin = Skins.RED;
				break;
			case R.id.imageViewIndustrialSkin:
				_skin = Skins.INDUSTRIAL;
				break;
			}
			
			UpdateSettings();
			wwActivity.finish();
		}
	};
	

	/**
	 * OnClickListener event handler for settings fragment.
	 */
	OnClickListener onClickSettings = new OnClickListener() {
		public void onClick(View v) {
			// One listener serves most controls on the page and dispatches on the clicked view's
			// id; a view wired here whose id has no case below does nothing when clicked.
			WheelWeights wwActivity = (WheelWeights) getActivity();
			
			switch (v.getId()) {
			case R.id.buttonChangeCode:
				dialogChangeCode = new Dialog(getActivity());
				dialogChangeCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogChangeCode.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				// Not cancelable, so back or outside taps do nothing and only its two buttons
				// close it.
				dialogChangeCode.setCancelable(false);
				dialogChangeCode.setContentView(R.layout.secret_code_change_dialog);
				dialogChangeCode.show();
				ImageView buttonChangeCodeAbort = (ImageView) dialogChangeCode.findViewById(R.id.buttonChangeCodeAbort);
				ImageView buttonChangeCode = (ImageView) dialogChangeCode.findViewById(R.id.buttonChangeCode);
				
				// settingsPwdAlertShown marks the dialog as open so a rebuilt layout reopens it.
				// The keyboard flag is cleared so the text watcher ignores input until the user
				// confirms.
				StorageFactory.settingsPwdAlertShown = true;
				StorageFactory.settingsPwdAlertKeyboardShown = false;
				hideSecretCodeSoftKeyboard();

				buttonChangeCodeAbort.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Abort clears the open flag and leaves the code field disabled, so the
						// stored code stays as it is.
						StorageFactory.settingsPwdAlertShown = false;
						editTextPassword.setEnabled(false);
						dialogChangeCode.dismiss();
					}
				});
				
				buttonChangeCode.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Confirm attaches the watcher, enables and focuses the field, and sets
						// the keyboard flag the watcher checks. The same flag makes onResume and a
						// layout rebuild bring the keyboard and watcher back.
						editTextPassword.addTextChangedListener(textWatcherSecretCode);
						editTextPassword.setEnabled(true);
						editTextPassword.requestFocus();
						StorageFactory.settingsPwdAlertKeyboardShown = true;
						StorageFactory.settingsPwdAlertShown = false;
						dialogChangeCode.dismiss();
						ShowKeyBoard();
					}
				});
				
				break;
				
			case R.id.SaveAlltoCSVFile:
				CSVDataWriter datawriter;
				try {
					// If the writer cannot be built, the case stops here and no rows are written.
					datawriter = new CSVDataWriter((WheelWeights) getActivity(),"GarrarixWeightDump.csv");
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				datawriter.WriteHeader(); 
				// The live row uses id -1 and takes its four wheel values from
				// StorageFactory.liveWheelValues indexes 0 to 3.
				datawriter.WriteRow(-1, "Live", "No Notes for live data", StorageFactory.liveWheelValues[0], StorageFactory.liveWheelValues[1], StorageFactory.liveWheelValues[2], StorageFactory.liveWheelValues[3]);
								
				DSMemorySlots dsms = new DSMemorySlots();
				AppDatabase database = AppDatabase.getInstance(getActivity());
				database.open();
				// Columns are read by position: 0 is the id, 1 to 4 the four wheel values, 5 the
				// name and 6 the notes, so this depends on the MemorySlots column order. One
				// DSMemorySlots object is reused and overwritten for each row.
				Cursor cursor = database.rawQuery("select * from MemorySlots");
				// The count check keeps the do-while from reading a row of an empty cursor. An
				// empty table gives a file with only the header and the live row.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						dsms.id = cursor.getInt(0);
						dsms.leftFront = cursor.getDouble(1);  
						dsms.rightFront =  cursor.getDouble(2);
						dsms.leftRear =  cursor.getDouble(3);
						dsms.rightRear =  cursor.getDouble(4);
						dsms.name = cursor.getString(5);
						dsms.notes = cursor.getString(6);
						datawriter.WriteRow(dsms.id, dsms.name, dsms.notes, dsms.leftFront.floatValue(), dsms.rightFront.floatValue(), dsms.leftRear.floatValue(), dsms.rightRear.floatValue());
					}  
					while (cursor.moveToNext()); 
				}
				// Cursor, database and writer are closed in that order once every row is written.
				cursor.close();
				database.close();
				datawriter.close();
				break;
				
			case R.id.SaveCurrentMemToFile:
				MemoryIndexDataAccess mida = new MemoryIndexDataAccess(getActivity());
				// Exports only the slot index returned by MemoryIndexDataAccess.GetLastSlotIndex.
				int memIndex  = mida.GetLastSlotIndex();
				MemorySlotsDataAccess msda = new MemorySlotsDataAccess(getActivity());
				DSMemorySlots dsmsCurrent = msda.GetSlotDetails(memIndex);
				String name = dsmsCurrent.name;
				
				// A slot without a name still gets a file name. Slot 3 named Track gives
				// 3_Track.csv, and slot 3 with no name gives 3_memory.csv.
				if (name == null) {
					name = "memory";
				}
						
				CSVDataWriter dw;
				try {
					dw = new CSVDataWriter((WheelWeights) getActivity(), memIndex + "_" + name + ".csv");
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
				dw.WriteHeader(); 
				dw.WriteRow(dsmsCurrent.id, dsmsCurrent.name, dsmsCurrent.notes, dsmsCurrent.leftFront.floatValue(), dsmsCurrent.rightFront.floatValue(), dsmsCurrent.leftRear.floatValue(), dsmsCurrent.rightRear.floatValue());
				dw.close();
				break;
				
			case R.id.buttonStartOver:
				// Flags the activity that settings changed. It then removes the partial views from
				// the color page and, outside economy mode, from the sunlight page.
				wwActivity.settingsChanged = true;	
				wwActivity.pageAdapter.getColorFrag().removeAllPartialViews();
				if (wwActivity.appMode != AppModes.ECONOMY) {
					wwActivity.pageAdapter.getSunlightFrag().removeAllPartialViews();
				}
				
				// The list is rebuilt as eight zero orders, so every get(0) to get(7) in the tick
				// handlers finds an unticked entry.
				if (partialWeightList != null) 
					partialWeightList.clear();
				for (int i = 0; i < 8; ++i) {
					DSWheelOrder ww = new DSWheelOrder();
					ww.order = 0;
					partialWeightList.add(ww);
				}
			
				// Counter, tick boxes, labels, blank flag, stored index and cap all return to
				// their starting state together, so the screen and the stored index start the next
				// sequence in step.
				wheelOrderValue = 0;

				imageViewCross.setImageDrawable(getResources().getDrawable(idTickBox));
				imageViewDiagonal.setImageDrawable(getResources().getDrawable(idTickBox));
				imageViewFront.setImageDrawable(getResources().getDrawable(idTickBox));
				imageViewRear.setImageDrawable(getResources().getDrawable(idTickBox));
				imageViewLeft.setImageDrawable(getResources().getDrawable(idTickBox));
				imageViewRight.setImageDrawable(getResources().getDrawable(idTickBox));
				imageViewTotal.setImageDrawable(getResources().getDrawable(idTickBox));
				imageViewBlank.setImageDrawable(getResources().getDrawable(idTickBox));

				textViewCross.setText(" ");
				textViewDiagonal.setText(" ");
				textViewFront.setText(" ");
				textViewRear.setText(" ");
				textViewLeft.setText(" ");
				textViewRight.setText(" ");
				textViewTotal.setText(" ");
				textViewBlank.setText(" ");

				blankLineInserted = false;

				WeightIndexDataAccess wida = new WeightIndexDataAccess(wwActivity);  
				wida.ClearIndex();
				
				wheelOrderMaxValue = MAX_WHEELORDER_VALUE;
				
				break;
	
				
			case R.id.imageViewCross:
				// A row can be ticked only while its order is 0 and the counter is below the cap.
				// Example: with six rows ticked, wheelOrderValue is 6 and the cap is 7, so this
				// tick gets 7; after that, further non-blank ticks are refused. The row gets the
				// next number, shows it, and is saved as item 1 with that order.
				if (partialWeightList.get(0).order == 0 && wheelOrderValue < wheelOrderMaxValue) {
					imageViewCross.setImageDrawable(getResources()
							.getDrawable(idTickBoxDone));
					++wheelOrderValue;
					partialWeightList.get(0).order = wheelOrderValue;
					textViewCross.setText(wheelOrderValue + " ");
					InsertWeightIndex(1, wheelOrderValue);
					updateWeightViews();
				}
				break;
			case R.id.imageViewDiagonal:
				// Diagonal, front, rear, left, right and total repeat the cross steps with list
				// indexes 1 to 6 and item ids 2 to 7.
				if (partialWeightList.get(1).order == 0 && wheelOrderValue < wheelOrderMaxValue) {
					imageViewDiagonal.setImageDrawable(getResources().getDrawable(idTickBoxDone));
					++wheelOrderValue;
					partialWeightList.get(1).order = wheelOrderValue;
					textViewDiagonal.setText(wheelOrderValue + " ");
					InsertWeightIndex(2, wheelOrderValue);
					updateWeightViews();
				}
				break;			
			case R.id.imageViewFront:
				if (partialWeightList.get(2).order == 0 && wheelOrderValue < wheelOrderMaxValue) {
					imageViewFront.setImageDrawable(getResources()
							.getDrawable(idTickBoxDone));
					++wheelOrderValue;
					partialWeightList.get(2).order = wheelOrderValue;
					textViewFront.setText(wheelOrderValue + " ");
					InsertWeightIndex(3, wheelOrderValue);
					updateWeightViews();
				}
				break;			
			case R.id.imageViewRear:
				if (partialWeightList.get(3).order == 0 && wheelOrderValue < wheelOrderMaxValue) {
					imageViewRear.setImageDrawable(getResources()
							.getDrawable(idTickBoxDone));
					++wheelOrderValue;
					partialWeightList.get(3).order = wheelOrderValue;
					textViewRear.setText(wheelOrderValue + " ");
					InsertWeightIndex(4, wheelOrderValue);
					updateWeightViews();
				}
				break;			
			case R.id.imageViewLeft:
				if (partialWeightList.get(4).order == 0 && wheelOrderValue < wheelOrderMaxValue	) {
					imageViewLeft.setImageDrawable(getResources()
							.getDrawable(idTickBoxDone));
					++wheelOrderValue;
					partialWeightList.get(4).order = wheelOrderValue;
					textViewLeft.setText(wheelOrderValue + " ");
					InsertWeightIndex(5, wheelOrderValue);
					updateWeightViews();
				}
				break;			
			case R.id.imageViewRight:
				if (partialWeightList.get(5).order == 0 && wheelOrderValue < wheelOrderMaxValue) {
					imageViewRight.setImageDrawable(getResources()
							.getDrawable(idTickBoxDone));
					++wheelOrderValue;
					partialWeightList.get(5).order = wheelOrderValue;
					textViewRight.setText(wheelOrderValue + " ");
					InsertWeightIndex(6, wheelOrderValue);
					updateWeightViews();
				}
				break;			
			case R.id.imageViewTotal:
				if (partialWeightList.get(6).order == 0 && wheelOrderValue < wheelOrderMaxValue) {
					imageViewTotal.setImageDrawable(getResources()
							.getDrawable(idTickBoxDone));
					++wheelOrderValue;
					partialWeightList.get(6).order = wheelOrderValue;
					textViewTotal.setText(wheelOrderValue + " ");
					InsertWeightIndex(7, wheelOrderValue);
					updateWeightViews();
				}
				break;			
			case R.id.imageViewBlank:
				// The blank row skips the cap check and is guarded by blankLineInserted instead.
				// Ticking it raises the cap to 8 so all eight rows can be numbered. Ticked first,
				// it gets 1 and the seven others then get 2 to 8; ticked last after seven others,
				// it gets 8.
				if (partialWeightList.get(7).order == 0 && blankLineInserted == false){
					imageViewBlank.setImageDrawable(getResources()
							.getDrawable(idTickBoxDone));
					++wheelOrderValue;
					wheelOrderMaxValue = (MAX_WHEELORDER_VALUE + 1);
					
					partialWeightList.get(7).order = wheelOrderValue;
					textViewBlank.setText(wheelOrderValue + " ");
					
					blankLineInserted = true;
					InsertWeightIndex(8, wheelOrderValue);
					updateWeightViews();
				}
				break;
			case R.id.imageViewStockCar:
				// Each car choice clears all five buttons before ShowSelectedCar turns one on, so
				// only the new choice shows. The full settings record is then saved.
				ClearCarSelection();
				selectedCar = 1;
				ShowSelectedCar();
				UpdateSettings();
				break;
			case R.id.imageViewModifiedCar:
				ClearCarSelection();
				selectedCar = 2;
				ShowSelectedCar();
				UpdateSettings();
				break;
			case R.id.imageViewIndiF1:
				ClearCarSelection();
				selectedCar = 3;
				ShowSelectedCar();
				UpdateSettings();
				break;
			case R.id.imageViewKart:
				ClearCarSelection();
				selectedCar = 4;
				ShowSelectedCar();
				UpdateSettings();

				break;
			case R.id.imageViewCustomCar:
				ClearCarSelection();
				selectedCar = 5;
				ShowSelectedCar();
				UpdateSettings();
				
				break;
			case R.id.imageViewRes10:
				// Resolution is also copied to StorageFactory.weightResolution, so other code can
				// read it without the database. Codes 1, 2 and 3 stand for Res10, Res05 and Res01.
				selectedWeightResolution = 1;
				StorageFactory.weightResolution = 1;
				ClearWeightResolutionSelection();
				ShowSelectedWeightResolution();
				UpdateSettings();
				
				break;
			case R.id.imageViewRes05:
				selectedWeightResolution = 2;
				StorageFactory.weightResolution = 2;
				ClearWeightResolutionSelection();
				ShowSelectedWeightResolution();
				UpdateSettings();
				
				break;
			case R.id.imageViewRes01:
				selectedWeightResolution = 3;
				StorageFactory.weightResolution = 3;
				ClearWeightResolutionSelection();
				ShowSelectedWeightResolution();
				UpdateSettings();
				
				break;
			case R.id.imageViewUnitEnglish:
				selectedUnit = 1;
				StorageFactory.unitsOfWeight = 1;
				ClearUnitSelected();
				ShowSelectedUnit();
				UpdateSettings();
				
				break;
			case R.id.imageViewUnitMetric:
				selectedUnit = 2;
				// StorageFactory.unitsOfWeight gets Constants.LBSTOKG for metric, against 1 for
				// English, while the code saved in settings is 2.
				StorageFactory.unitsOfWeight = Constants.LBSTOKG;
				ClearUnitSelected();
				ShowSelectedUnit();
				UpdateSettings();
				
				break;
			case R.id.imageViewpartial01:
				selectedPartial = 1;
				// resolutionPartialPct gets a pattern string with one decimal place here and two
				// for the Partial001 choice, alongside the saved code 1 or 2.
				StorageFactory.resolutionPartialPct = "0.0";
				ClearPartialSelected();
				ShowSelectedPartial();
				UpdateSettings();
				
				break;
			case R.id.imageViewPartial001:
				selectedPartial = 2;
				StorageFactory.resolutionPartialPct = "0.00";
				ClearPartialSelected();
				ShowSelectedPartial();
				UpdateSettings();
				
				break;
			case R.id.imageViewDemoMode:
				// Flips the StorageFactory demo flag, swaps the radio image and shows the
				// zero-tare button only while demo mode is on. It also calls switchMode on the
				// ScaleApplication. resetLayout and onResume apply the same flag-to-view rule.
				if (StorageFactory.demoMode == true){
					StorageFactory.demoMode = false;
					imageViewDemoMode.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
					((ScaleApplication) getActivity().getApplication()).switchMode();
					buttonClearTareValues.setVisibility(View.INVISIBLE);
				} else {
					StorageFactory.demoMode = true;
					imageViewDemoMode.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
					buttonClearTareValues.setVisibility(View.VISIBLE);
					((ScaleApplication) getActivity().getApplication()).switchMode();
				}
				break;
			case R.id.imageViewZeroTareValues:
				// Calls UpdateZeroValue once for each of the four Pad constants.
				ZeroWheelValuesDataAccess zwda = new ZeroWheelValuesDataAccess(getActivity());
				zwda.UpdateZeroValue(Pad.LF);
				zwda.UpdateZeroValue(Pad.RF);
				zwda.UpdateZeroValue(Pad.LR);
				zwda.UpdateZeroValue(Pad.RR);
				break;
			}
		}
	};

	/**
	 * OnTouchListener used to handle navigating to the scale calibration dialog
	 */
	OnTouchListener onTouchSettings = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			// ACTION_MASK drops the pointer index bits, so only the action kind is compared. Each
			// of the two views gets its own ACTION_DOWN, so one finger on each sets both flags.
			// The prompt opens only when both are held and none is already open.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (view.getId() == R.id.top_checkerboard)
					topclick = true;
				if (view.getId() == R.id.imageViewFooter)
					bottomclick = true;

				if (topclick && bottomclick && inCalibrationDialog == false) {
					inCalibrationDialog = true;
					ShowCalibrationDialog();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:	
				// Release or cancel on a view clears only that view's flag, so both views must be
				// held at the same moment.
				if (view.getId() == R.id.top_checkerboard)
					topclick = false;
				if (view.getId() == R.id.imageViewFooter)
					bottomclick = false;
			}
			// Returning true consumes the gesture, so the matching ACTION_UP or ACTION_CANCEL
			// reaches this listener and clears the flags.
			return true;
		}
	};
	
	/**
	 * TextWatcher used to handle updating the secret code when the user enters 4-digits.
	 */
	TextWatcher textWatcherSecretCode = new TextWatcher() {

		@Override
	    public void afterTextChanged(Editable s) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	    	// Acts only after the user confirmed the change-code dialog, which sets the keyboard
	    	// flag, and once the trimmed text is four characters long, the most the length filter
	    	// allows.
	    	if (StorageFactory.settingsPwdAlertKeyboardShown == true && s.toString().trim().length() == 4){
				SettingsDataAccess sda = new SettingsDataAccess(getActivity());
	    		// The four characters are read as one hexadecimal number and split into a high and
	    		// a low byte. For example, 1A2B gives 6699, so b1 is 0x1A and b2 is 0x2B. Text
	    		// that is not hex makes parseInt throw NumberFormatException.
	    		int i = Integer.parseInt(s.toString().trim(),16);
	    		byte b1 = (byte) ((i & 0xFF00) >> 8);
				byte b2 = (byte) (i & 0xFF);
				byte[] bytearray={b1,b2};
				SystemUtil.systemId(bytearray);
	    		// After the byte pair goes to SystemUtil.systemId, the trimmed text is stored as
	    		// the code, and the keyboard and field are closed again.
	    		sda.UpdateSecretCode(s.toString().trim());
	    		hideSecretCodeSoftKeyboard();
	    		editTextPassword.setEnabled(false);
				// The keyboard flag is cleared only when the change-code dialog is not showing.
				if (StorageFactory.settingsPwdAlertShown == false){
					StorageFactory.settingsPwdAlertKeyboardShown = false;
				}
			}
	    }
	};

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as partialWeightList and the selections across
		// configuration changes. The arguments reach ParseArgs before any view is built.
		setRetainInstance(true);
		ParseArgs(getArguments());
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// InitializeSettingsLayoutObjects must follow each inflate, because every view field and
		// listener is bound to this root.
		ViewGroup root = InflateLayout(inflater, container);
		InitializeSettingsLayoutObjects(root);

		return root;
	}

	/**
	 * Creates a new instance of the settings fragment.
	 * 
	 * @param context
	 *            the current context (unused)
	 * @return new instance of the fragment object
	 */
	public static Fragment newInstance(Context context) {
		// The context argument is ignored.
		return new Settings();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// re-inflate the currently displayed layout
	    LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The current root serves only as a parent for layout parameters. InflateLayout does not
	    // attach the new tree, so it is added by hand in place of the old children. If getView
	    // returns null, the new tree is still initialised but never shown.
	    ViewGroup rootView = (ViewGroup) this.getView();
	    ViewGroup newView = InflateLayout(inflater, rootView);

	    if( rootView != null ) {
	    	rootView.removeAllViews();
	    	rootView.addView(newView);
	    }

	    // Re-initialising points every view field at the new tree, and rebinds stored data along
	    // with dialog and keyboard state.
	    InitializeSettingsLayoutObjects(newView);
	}
	
	/**
	 * The large landscape layout is used only when _largeLandscape is set and the device is
	 * currently in landscape; otherwise the standard layout is used. attachToRoot is false in both
	 * cases.
	 */
	private ViewGroup InflateLayout(LayoutInflater inflater, ViewGroup container) {
		// Inflate the large landscape layout when applicable
		ViewGroup root;
		
		if( _largeLandscape && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			root = (ViewGroup) inflater.inflate(R.layout.settings_ll, container, false);
		} else {
			root = (ViewGroup) inflater.inflate(R.layout.settings, container, false);
		}
		
		return root;
	}
	
	private void InitializeSettingsLayoutObjects(ViewGroup root) {
		// Tick-box drawables follow _largeLandscape alone, not the current orientation.
		if( _largeLandscape ) {
			idTickBox = R.drawable.tickbox_settings_screen_lrgland;
			idTickBoxDone =  R.drawable.tickdone_settings_screen_lrgland;
		} else {
			idTickBox = R.drawable.tickbox;
			idTickBoxDone = R.drawable.tickdone;
		}
		
		ImageView buttonSaveAlltoFile = (ImageView) root.findViewById(R.id.SaveAlltoCSVFile);
		ImageView buttonSaveCurrentMemtoFile = (ImageView) root.findViewById(R.id.SaveCurrentMemToFile);

		ImageView buttonStartOverPartials = (ImageView) root
				.findViewById(R.id.buttonStartOver);

		resIdWhite = getResources().getColor(R.color.white);
		resIdYellow = getResources().getColor(R.color.yellow);
		
		// In economy mode the skin selector is emptied and the skin fields are not looked up,
		// which is why BindSettingsData skips the skin radio buttons in that mode.
		if (_appMode == AppModes.ECONOMY) {
			// Set economy mode background image and remove the skin selector
			LinearLayout background = (LinearLayout) root.findViewById(R.id.SettingsBackgroundFill);
			Drawable d = getResources().getDrawable(R.drawable.settings_econ_bg);
			background.setBackground(d);
			
			LinearLayout llSkinSettings = (LinearLayout) root.findViewById(R.id.llSkinSettings);
			llSkinSettings.removeAllViews();

			// change the label colors
			TextView tv = (TextView) root.findViewById(R.id.textViewCross);
			tv.setTextColor(resIdYellow);
			tv = (TextView) root.findViewById( R.id.textViewDiagonal);
			tv.setTextColor(resIdYellow);
			tv = (TextView) root.findViewById( R.id.textViewFront);
			tv.setTextColor(resIdYellow);
			tv = (TextView) root.findViewById( R.id.textViewRear);
			tv.setTextColor(resIdYellow);
			tv = (TextView) root.findViewById( R.id.textViewLeft);
			tv.setTextColor(resIdYellow);
			tv = (TextView) root.findViewById( R.id.textViewRight);
			tv.setTextColor(resIdYellow);
			tv = (TextView) root.findViewById( R.id.textViewTotal);
			tv.setTextColor(resIdYellow);
			tv = (TextView) root.findViewById( R.id.textViewBlank);
			tv.setTextColor(resIdYellow);
			tv = (TextView) root.findViewById( R.id.PartialSelectionTitle);
			tv.setTextColor(Color.BLACK);
			tv = (TextView) root.findViewById( R.id.CarOnDisplayTitle);
			tv.setTextColor(Color.BLACK);
			tv = (TextView) root.findViewById( R.id.WeightResolutionTitle);
			tv.setTextColor(Color.BLACK);
			tv = (TextView) root.findViewById( R.id.WeightUnitsTitle);
			tv.setTextColor(Color.BLACK);
			tv = (TextView) root.findViewById( R.id.ResolutionTitle);
			tv.setTextColor(Color.BLACK);
			tv = (TextView) root.findViewById( R.id.DemoModeTitle);
			tv.setTextColor(Color.BLACK);							
		} else {
			// Outside economy mode both skin buttons share onClickSkinSwitch, and the fields are
			// used again by BindSettingsData.
			imageViewRedSkin = (ImageView) root.findViewById(R.id.imageViewRedSkin);
			imageViewRedSkin.setOnClickListener(onClickSkinSwitch);

			imageViewIndustrialSkin = (ImageView) root.findViewById(R.id.imageViewIndustrialSkin);
			imageViewIndustrialSkin.setOnClickListener(onClickSkinSwitch);
		}
		
		imageViewStock =  (ImageView) root.findViewById( R.id.imageViewStock);

		buttonStartOverPartials.setOnClickListener(onClickSettings);
		imageViewCross = (ImageView) root.findViewById(R.id.imageViewCross);
		imageViewCross.setOnClickListener(onClickSettings);
		imageViewDiagonal = (ImageView) root.findViewById(R.id.imageViewDiagonal);
		imageViewDiagonal.setOnClickListener(onClickSettings);
		imageViewFront = (ImageView) root.findViewById(R.id.imageViewFront);
		imageViewFront.setOnClickListener(onClickSettings);
		imageViewRear = (ImageView) root.findViewById(R.id.imageViewRear);
		imageViewRear.setOnClickListener(onClickSettings);
		imageViewLeft = (ImageView) root.findViewById(R.id.imageViewLeft);
		imageViewLeft.setOnClickListener(onClickSettings);
		imageViewRight = (ImageView) root.findViewById(R.id.imageViewRight);
		imageViewRight.setOnClickListener(onClickSettings);
		imageViewTotal = (ImageView) root.findViewById(R.id.imageViewTotal);
		imageViewTotal.setOnClickListener(onClickSettings);
		imageViewBlank = (ImageView) root.findViewById(R.id.imageViewBlank);
		imageViewBlank.setOnClickListener(onClickSettings);
		imageViewStockCar = (ImageView) root.findViewById(R.id.imageViewStockCar);
		imageViewStockCar.setOnClickListener(onClickSettings);
		imageViewModifiedCar = (ImageView) root.findViewById(R.id.imageViewModifiedCar);
		imageViewModifiedCar.setOnClickListener(onClickSettings);
		imageViewIndiF1 = (ImageView) root.findViewById(R.id.imageViewIndiF1);
		imageViewIndiF1.setOnClickListener(onClickSettings);
		imageViewKart = (ImageView) root.findViewById(R.id.imageViewKart);
		imageViewKart.setOnClickListener(onClickSettings);
		imageViewCustomCar = (ImageView) root.findViewById(R.id.imageViewCustomCar);
		imageViewCustomCar.setOnClickListener(onClickSettings);
		relLayoutCustomCar = (RelativeLayout) root.findViewById(R.id.relLayoutCustomCar);
		

		textViewCross =  (TextView) root.findViewById( R.id.textViewCross);
		textViewDiagonal =  (TextView) root.findViewById( R.id.textViewDiagonal);
		textViewFront =  (TextView) root.findViewById( R.id.textViewFront);
		textViewRear =  (TextView) root.findViewById( R.id.textViewRear);
		textViewLeft =  (TextView) root.findViewById( R.id.textViewLeft);
		textViewRight =  (TextView) root.findViewById( R.id.textViewRight);
		textViewTotal =  (TextView) root.findViewById( R.id.textViewTotal);
		textViewBlank =  (TextView) root.findViewById( R.id.textViewBlank);
		
		imageViewCustomCarImage =  (ImageView) root.findViewById( R.id.imageViewCustomCarImage);
		imageViewDemoMode =  (ImageView) root.findViewById( R.id.imageViewDemoMode);
		imageViewDemoMode.setOnClickListener(onClickSettings);
		ImageView buttonChangeCode =  (ImageView) root.findViewById(R.id.buttonChangeCode); 
		buttonChangeCode.setOnClickListener(onClickSettings);
		
		// The zero-tare button's visibility follows demo mode; it is set in the demo click case,
		// resetLayout and onResume.
		buttonClearTareValues =  (ImageView) root.findViewById(R.id.imageViewZeroTareValues); 
		buttonClearTareValues.setOnClickListener(onClickSettings);
		buttonSaveAlltoFile.setOnClickListener(onClickSettings);
		buttonSaveCurrentMemtoFile.setOnClickListener(onClickSettings);

		editTextPassword = (EditText) root.findViewById(R.id.editTextPassword);
		// The code field may be absent from the layout. When present, it masks input with
		// asterisks, offers a Done action and is capped at four characters.
		if (editTextPassword != null){
			editTextPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
			editTextPassword.setImeActionLabel("Done", EditorInfo.IME_ACTION_DONE);
			InputFilter[] filters = {new InputFilter.LengthFilter(4)};
			editTextPassword.setFilters(filters);
			
			editTextPassword.setOnEditorActionListener(new OnEditorActionListener() {
			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    	// Enter or Done closes the field and its keyboard and clears the keyboard
			    	// flag. Returning false lets the default editor handling run too.
			    	if ((event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
			    			actionId == EditorInfo.IME_ACTION_DONE) {
			    			editTextPassword.setEnabled(false);
			    			hideSecretCodeSoftKeyboard();
			    			StorageFactory.settingsPwdAlertKeyboardShown = false;
			    	} 
			    return false;
			    }
			});
		}

		imageViewRes10 = (ImageView) root.findViewById(R.id.imageViewRes10);
		imageViewRes10.setOnClickListener(onClickSettings);
		imageViewRes05 =  (ImageView) root.findViewById( R.id.imageViewRes05);
		imageViewRes05.setOnClickListener(onClickSettings);
		imageViewRes01 =  (ImageView) root.findViewById(R.id.imageViewRes01);  
		imageViewRes01.setOnClickListener(onClickSettings);
		imageViewUnitEnglish = (ImageView) root
				.findViewById(R.id.imageViewUnitEnglish);
		imageViewUnitEnglish.setOnClickListener(onClickSettings);
		imageViewUnitMetric = (ImageView) root
				.findViewById(R.id.imageViewUnitMetric);
		imageViewUnitMetric.setOnClickListener(onClickSettings);
		
		imageViewpartial01 =  (ImageView) root.findViewById(R.id.imageViewpartial01);
		imageViewpartial01.setOnClickListener(onClickSettings);
		imageViewPartial001 = (ImageView) root.findViewById(R.id.imageViewPartial001);
		imageViewPartial001.setOnClickListener(onClickSettings);
		
		// Both views share onTouchSettings, which needs them pressed together to open the
		// calibration prompt.
		ImageView imageViewTopCheckerboard = (ImageView) root.findViewById(R.id.top_checkerboard);
		ImageView imageViewFooter = (ImageView) root.findViewById(R.id.imageViewFooter);
		imageViewTopCheckerboard.setOnTouchListener(onTouchSettings);
		imageViewFooter.setOnTouchListener(onTouchSettings);

		// The custom car image isn't shown in Economy mode
		if (_appMode != AppModes.ECONOMY) {
			// ShowCustomCar relies on imageViewStock, which is looked up earlier in this method.
			ShowCustomCar(root);
		}

		// Wheel order and stored settings are bound before the dialog and watcher are restored.
		// Setting the stored code into the field therefore runs before the watcher is attached,
		// and saves nothing.
		InitializeWheelOrder();
		BindSettingsData();
		
		// restore the dialog if necessary
		if (StorageFactory.settingsPwdAlertShown) {
			// Reopen the change-code dialog if it was showing when the layout was torn down.
			// performClick runs the same handler that built it the first time. A dialog still
			// showing over the rebuilt page is dismissed first, so only the new one remains.
			if (dialogChangeCode != null) {
				dialogChangeCode.dismiss();
			}
			buttonChangeCode.performClick();
		}

		// restore the secret code watcher if necessary
		if (StorageFactory.settingsPwdAlertKeyboardShown) {
			// A new layout has a fresh field without listeners, so the watcher is added again when
			// code entry was in progress.
			editTextPassword.addTextChangedListener(textWatcherSecretCode);
		}
	}
	
	/**
	 * Updates the demo mode controls from the current demo mode state.
	 */
	public void resetLayout() {
		// Applies the demo flag to the radio image and the zero-tare button, the same rule
		// onResume uses.
		if (StorageFactory.demoMode == true){
			buttonClearTareValues.setVisibility(View.VISIBLE);
			imageViewDemoMode.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
		} else {
			buttonClearTareValues.setVisibility(View.INVISIBLE);
			imageViewDemoMode.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
		}
	}
	
	private void updateWeightViews() {
	}

	private void InitializeWheelOrder() {
		// Starts from an empty list and a zero counter, then fills eight entries from the stored
		// wheel indexes in basic order. The stored list must hold at least eight entries, or get
		// throws IndexOutOfBoundsException.
		if (partialWeightList != null) {
			partialWeightList.clear();
			wheelOrderValue = 0;
		}
		
		WeightIndexDataAccess wida = new WeightIndexDataAccess(getActivity());
		ArrayList<DSWheelItemIndex> wi = wida.GetAllWeightIndexesInBasicOrder();  

		for (int i = 0; i < 8; ++i) {
			DSWheelOrder ww = new DSWheelOrder();
			ww.order = wi.get(i).index;
			partialWeightList.add(ww);
		}

		// BindSelectedWheelOrder then ticks the rows with a stored order and moves the counter up
		// to the highest one.
		BindSelectedWheelOrder();
	}
	
	private void ShowSelectedCar(){
		// Turns one button on and none off, so callers run ClearCarSelection first. Codes outside
		// 1 to 5 leave every button as it was.
		switch(selectedCar)
		{
		case 1:
			imageViewStockCar.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		case 2:
			imageViewModifiedCar.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		case 3:
			imageViewIndiF1.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		case 4:
			imageViewKart.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		case 5:
			imageViewCustomCar.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		default:
			break;
		}
	}

	private void ClearCarSelection(){
		imageViewStockCar.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
		imageViewModifiedCar.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
		imageViewIndiF1.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
		imageViewKart.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
		imageViewCustomCar.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
	}
	
	private void ShowSelectedWeightResolution(){
		// Same pattern as ShowSelectedCar: codes 1 to 3 turn on one button and other codes change
		// nothing, so callers clear the group first.
		switch(selectedWeightResolution)
		{
		case 1:
			imageViewRes10.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		case 2:
			imageViewRes05.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		case 3:
			imageViewRes01.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		}
	}

	private void ClearWeightResolutionSelection(){
		imageViewRes10.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
		imageViewRes05.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
		imageViewRes01.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
	}

	private void ShowSelectedUnit(){
		// Code 1 turns on English and 2 turns on metric; other codes change nothing.
		switch(selectedUnit)
		{
		case 1:
			imageViewUnitEnglish.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		case 2:
			imageViewUnitMetric.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		}
	}

	private void ClearUnitSelected(){
		imageViewUnitEnglish.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
		imageViewUnitMetric.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
	}
	
	private void ShowSelectedPartial(){
		// Code 1 turns on partial01 and 2 turns on Partial001; other codes change nothing.
		switch(selectedPartial)
		{
		case 1:
			imageViewpartial01.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		case 2:
			imageViewPartial001.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			break;
		}
	}
	private void ClearPartialSelected(){
		imageViewpartial01.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
		imageViewPartial001.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
	}
	
	private void ShowKeyBoard(){
		// Sets the window to show soft input, then forces the keyboard up for the code field with
		// both toggleSoftInput and showSoftInput. hideSecretCodeSoftKeyboard reverses the window
		// mode and hides the keyboard.
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
		Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		imm.showSoftInput(editTextPassword, InputMethodManager.SHOW_FORCED);
	}
	
	private void InsertWeightIndex(int itemId, int weightIndex) {
		// Saves one row's order. Item ids 1 to 8 match list indexes 0 to 7, and the order passed
		// in from the tick handlers is at least 1.
		WeightIndexDataAccess wida = new WeightIndexDataAccess(getActivity());
		wida.UpdateItemIndex(itemId, weightIndex);
	}

	private void BindSelectedWheelOrder() {
		// For each row with a stored order above 0, shows the ticked box and its number and lifts
		// the counter to the highest order seen. Example: stored orders 2, 0, 1, 0, 0, 0, 3, 0
		// leave the counter at 3, so the next tick gets 4. Rows at 0 keep the box the layout
		// already shows.
		if (partialWeightList.get(0).order > 0) {
			imageViewCross.setImageDrawable(getResources().getDrawable(
					idTickBoxDone));
			if (partialWeightList.get(0).order > wheelOrderValue) { 
				wheelOrderValue = partialWeightList.get(0).order;
			}
			textViewCross.setText(partialWeightList.get(0).order + " ");
		}
		if (partialWeightList.get(1).order > 0) {
			imageViewDiagonal.setImageDrawable(getResources().getDrawable(
					idTickBoxDone));
			if (partialWeightList.get(1).order > wheelOrderValue) {
				wheelOrderValue = partialWeightList.get(1).order;
			}
			textViewDiagonal.setText(partialWeightList.get(1).order + " ");
		}
		if (partialWeightList.get(2).order > 0) {
			imageViewFront.setImageDrawable(getResources().getDrawable(
					idTickBoxDone));
			if (partialWeightList.get(2).order > wheelOrderValue) {
				wheelOrderValue = partialWeightList.get(2).order;
			}
			textViewFront.setText(partialWeightList.get(2).order + " ");
		}
		if (partialWeightList.get(3).order > 0) {
			imageViewRear.setImageDrawable(getResources().getDrawable(
					idTickBoxDone));
			if (partialWeightList.get(3).order > wheelOrderValue) {
				wheelOrderValue = partialWeightList.get(3).order;
			}
			textViewRear.setText(partialWeightList.get(3).order + " ");
		}
		if (partialWeightList.get(4).order > 0) {
			imageViewLeft.setImageDrawable(getResources().getDrawable(
					idTickBoxDone));
			if (partialWeightList.get(4).order > wheelOrderValue) {
				wheelOrderValue = partialWeightList.get(4).order;
			}
			textViewLeft.setText(partialWeightList.get(4).order + " ");
		}
		if (partialWeightList.get(5).order > 0) {
			imageViewRight.setImageDrawable(getResources().getDrawable(
					idTickBoxDone));
			if (partialWeightList.get(5).order > wheelOrderValue) {
				wheelOrderValue = partialWeightList.get(5).order;
			}
			textViewRight.setText(partialWeightList.get(5).order + " ");
		}
		if (partialWeightList.get(6).order > 0) {
			imageViewTotal.setImageDrawable(getResources().getDrawable(
					idTickBoxDone));
			if (partialWeightList.get(6).order > wheelOrderValue) {
				wheelOrderValue = partialWeightList.get(6).order;
			}
			textViewTotal.setText(partialWeightList.get(6).order + " ");
		}
		
		if (partialWeightList.get(7).order > 0) {
			imageViewBlank.setImageDrawable(getResources().getDrawable(
					idTickBoxDone));
			if (partialWeightList.get(7).order > wheelOrderValue) {
				wheelOrderValue = partialWeightList.get(7).order;
			}
			
			textViewBlank.setText(partialWeightList.get(7).order + " ");
			// A stored blank-row order also raises the cap to 8, matching the blank tick handler.
			wheelOrderMaxValue = MAX_WHEELORDER_VALUE + 1;
		}
	}

	private void BindSettingsData() {
		SettingsDataAccess sda = new SettingsDataAccess(getActivity());
		
		// Reads the stored settings once and pushes each value into its view. A null record leaves
		// the fields and views as they are.
		DSSettings dss = sda.GetSettingsDetails();
		
		if (dss != null) {
			if ( editTextPassword != null ) {
				// On a new layout the watcher is not attached yet, so this only displays the
				// stored code.
				editTextPassword.setText(dss.secretCode);
				editTextPassword.invalidate();
			}
			
			// The car code is kept even in economy mode, so UpdateSettings writes it back
			// unchanged.
			selectedCar = dss.car;

			// Economy mode doesn't show the car selection
			if (_appMode != AppModes.ECONOMY) {
				ClearCarSelection();
				ShowSelectedCar();
			}

			selectedWeightResolution = dss.WeightResolution;		    
			// Each group is cleared before its stored code is shown, because the Show methods only
			// turn buttons on.
			ClearWeightResolutionSelection();
			ShowSelectedWeightResolution();

			selectedUnit = dss.weightUnit;
			ClearUnitSelected();
			ShowSelectedUnit();
			
			selectedPartial = dss.partialPer;
			ClearPartialSelected();
			ShowSelectedPartial();
	
			// Economy mode doesn't show skin selector
			if (_appMode != AppModes.ECONOMY) {
				// Set the skin
				switch( dss.skinID ) {
				// NONE is shown the same as RED.
				case RED:
				case NONE:
					imageViewRedSkin.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
					imageViewIndustrialSkin.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
					break;
				case INDUSTRIAL:
					imageViewRedSkin.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
					imageViewIndustrialSkin.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
					break;
				}
			}
		}
	}

	private void ShowCustomCar(final ViewGroup root) {
		// The image can be sized only after imageViewStock has been laid out, so the work waits
		// for a pre-draw pass where that view has a width and height.
		sizeNotSet = true;
		ViewTreeObserver viewTree = imageViewStock.getViewTreeObserver();

		viewTree.addOnPreDrawListener(new OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (sizeNotSet) {
					int viewHeight = imageViewStock.getHeight();
					int viewWidth = imageViewStock.getWidth();
					if (viewHeight > 0 && viewWidth > 0) {
						try {//loads as /Garrarix/customcar.png
							// A missing or unreadable file makes decodeFile return null, so
							// getWidth throws and the catch below shows the stock sedan background
							// instead.
							Bitmap bmp = BitmapFactory.decodeFile(("/"+Environment.getExternalStorageDirectory().toString()+"/Garrarix/customcar.png"));  
							float width = bmp.getWidth();
							float height = bmp.getHeight();
							float aspectRatio = height / width;

							// The scaled width is 38% of the reference view's width, and the
							// height keeps the file's aspect ratio. Example: a 500-pixel-wide view
							// and a 400 by 200 file give newWidth 190, newHeight 95 and a scale of
							// 0.475 on both axes, followed by a quarter turn counter-clockwise.
							int newWidth = (int) (viewWidth * 0.38);
							int newHeight = (int) (newWidth * aspectRatio);

							float scaleWidth = ((float) newWidth) / width;
							float scaleHeight = ((float) newHeight) / height;
							Matrix matrix = new Matrix();
							matrix.postScale(scaleWidth, scaleHeight);
							matrix.postRotate(-90);
							Bitmap bmpScaled = Bitmap.createBitmap(bmp, 0, 0,
									(int) width, (int) height, matrix, true);
							if (bmpScaled != null)
								imageViewCustomCarImage.setImageBitmap(bmpScaled);
						} catch (NullPointerException e) {
							relLayoutCustomCar
									.setBackgroundResource(R.drawable.settings_sedanside);
						}
						// Set after the first sized pass whether loading worked or not. The
						// listener stays registered but does nothing after that, and returning
						// true lets each draw go ahead.
						sizeNotSet = false;
					}
				}
				return true;
			}
		});
	}

	private void UpdateSettings() {
		// Builds a full record from the current fields on every call, so car, partial, resolution,
		// unit and skin are rewritten together.
		DSSettings dss = new DSSettings();
		
		dss.car = selectedCar;
		dss.partialPer = selectedPartial;
		// The code is copied only when the field holds exactly four characters; otherwise the
		// record keeps its default for that field.
		if (editTextPassword.getText().toString().length() == 4)
			dss.secretCode = editTextPassword.getText().toString().trim();
		dss.WeightResolution = selectedWeightResolution;
		dss.weightUnit = selectedUnit;
		dss.skinID = _skin;
		
		SettingsDataAccess sda = new SettingsDataAccess(getActivity());
		sda.UpdateSettings(dss);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		System.gc();
		Runtime.getRuntime().gc();
	}
	
	private void hideSecretCodeSoftKeyboard() {
		// Hides the keyboard and sets the window to keep soft input hidden, so the keyboard does
		// not reappear when the field regains focus. Does nothing if the layout has no code field.
		if (editTextPassword != null){
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		// The keyboard is hidden before the fragment pauses. The flags are left alone, so onResume
		// can bring it back.
		hideSecretCodeSoftKeyboard();
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		//restore the keyboard
		if ( StorageFactory.settingsPwdAlertKeyboardShown) {
			ShowKeyBoard();	
			editTextPassword.setEnabled(true);
			editTextPassword.requestFocus();
		}
		
		// Syncs the radio image and the zero-tare button with the StorageFactory demo flag on
		// every resume, by the same rule as resetLayout.
		if (StorageFactory.demoMode == true){
			imageViewDemoMode.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_on));
			buttonClearTareValues.setVisibility(View.VISIBLE);
		} else {
			imageViewDemoMode.setImageDrawable(getResources().getDrawable(R.drawable.radiobtn_off));
			buttonClearTareValues.setVisibility(View.INVISIBLE);
		}
		
		super.onResume();
	}

	/**
	 * Displays a dialog with YES and NO buttons unless the calibration alert is already shown.
	 * YES navigates to the calibration activity and NO just dismisses the dialog
	 */
	public void ShowCalibrationDialog() {
		// When calibrationAlertShown is already set, no dialog is built and inCalibrationDialog
		// keeps the value the touch handler gave it.
		if( !StorageFactory.calibrationAlertShown ) {
			dialogWarning = new Dialog(getActivity());
			dialogWarning.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogWarning.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialogWarning.setCancelable(false);
			dialogWarning.setContentView(R.layout.calibration_screen_dialog);
			dialogWarning.show();
	
			ImageView buttonCalibrationNo =  (ImageView) dialogWarning.findViewById(R.id.buttonCalibrationNo); 
			ImageView buttonCalibrationYes =  (ImageView) dialogWarning.findViewById(R.id.buttonCalibrationYes); 
	
			buttonCalibrationNo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogWarning.dismiss();
					inCalibrationDialog = false;
				}
			});
	
			buttonCalibrationYes.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Yes starts ScaleCalibrationActivity before dismissing. Both buttons clear
					// inCalibrationDialog, so the next two-view press can open the prompt again.
					Intent i = new Intent(getActivity(), ScaleCalibrationActivity.class);
		            startActivity(i);
					dialogWarning.dismiss();
					inCalibrationDialog = false;
				}
			});
		}
	}

	/**
	 * The PageSelected callbacks have empty bodies in this fragment, so page changes trigger
	 * nothing here.
	 */
	@Override
	public void FireOnWheelPageSelected() {
	}

	@Override
	public void FireOnSettingsPageSelected() {
	}

	@Override
	public void FireOnSunlightPageSelected() { }

	@Override
	public void FireOnPageSelected() { }
}
