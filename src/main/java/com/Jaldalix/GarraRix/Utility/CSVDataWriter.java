/*
 * Writes wheel-weight readings as CSV lines to a file opened through SystemUtil.InitFile, and
 * construction fails with an exception when no writer comes back. A caller writes WriteHeader
 * once, then WriteRow for each reading, then close. Weight cells come from a WeightFormatter set
 * from the static StorageFactory settings, and percentage cells come from DisplayPercentData. I/O
 * errors are shown through the WheelWeights toast or printed rather than thrown.
 */
package com.Jaldalix.GarraRix.Utility;

import com.Jaldalix.GarraRix.WheelWeights;
import com.garrarix.util.SystemUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

public class CSVDataWriter {

    private static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 0;

    /**
     * Used here only to show error toasts.
     */
    protected WheelWeights _wwAct;
    /**
     * Shared by every write call; writes after close fail with IOException, which the callers
     * catch.
     */
    protected FileWriter _fw;

    public CSVDataWriter(WheelWeights ww, String filename) throws Exception{
        _wwAct = ww;
        _fw = SystemUtil.InitFile(filename);
        // InitFile gives null when storage is not writable; no writer can be made then.
        if (_fw == null) {
            throw new Exception("Storage is not writable");
        }

    }

    /**
     * A failed close is reported as a toast instead of being thrown.
     */
    public void close() {
        try {
            _fw.close();
        } catch (IOException e) {
            _wwAct.displayDebugToast("CSV Write Error " + e.getMessage());
        }
    }

    /**
     * The header has 21 columns, and WriteRow emits one cell per column in this order, so a change
     * here must be matched there.
     */
    public void WriteHeader() {
        try {
            _fw.write("Mem Index, Name, Left Front, Right Front, Right Rear, Left Rear, Total Weight, Bite, Cross, Cross %, Diag., Diag %, Front Weight, Front %, Rear Weight, Rear %, Left Weight, Left %, Right Weight, Right%, Notes\n");

        }
        catch (IOException e) {
            _wwAct.displayDebugToast("CSV Write Error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Id -1 is written as "Live Data", and a null name or null notes leaves that cell empty. The
     * parameters arrive as LF, RF, LR, RR, but the cells are written as LF, RF, RR, LR to match
     * the header. An IOException is printed and the rest of the row is skipped.
     */
    public void WriteRow(int id, String name, String notes, double leftFront, double rightFront, double leftRear, double rightRear) {

        try {
            // Summed before the validity check, so it may include marker values; it is written
            // only when all four wheels are valid.
            double total = leftFront + rightFront + leftRear + rightRear;

            // Write Id
            if (id == -1)
                _fw.write("Live Data,");
            else
                _fw.write(id  + ",");

            // Write Name
            if ( name != null){
                // Example: the name He said "hi" is written as "He said ""hi""" so the embedded
                // quotes don't end the field.
                _fw.write("\""); // quoted value to take care of commas
                if (name.contains("\"")){
                    // double up all quotes in the data so they survive in the CSV file
                    String quotedname = name.replace("\"","\"\"");
                    _fw.write(quotedname);
                }
                else
                    _fw.write(name);
                _fw.write("\"");
            }
            _fw.write(",");

            // Update formatters prior to accessing them.
            WeightFormatter weightFormatter = new WeightFormatter();
            weightFormatter.setUnitsOfWeight(StorageFactory.unitsOfWeight);
            weightFormatter.setWeightResolution(StorageFactory.weightResolution);

                // Write data
                _fw.write(weightFormatter.toWeightDisplay(leftFront) + ",");
                _fw.write(weightFormatter.toWeightDisplay(rightFront) + ",");
                _fw.write(weightFormatter.toWeightDisplay(rightRear) + ",");
                _fw.write(weightFormatter.toWeightDisplay(leftRear) + ",");

                // If any wheel holds the no-data or invalid marker, the 14 derived cells from
                // Total to Right% are left empty so Notes still lands in the last column.
                if ((!weightFormatter.IsWeightValid(leftFront)) || (!weightFormatter.IsWeightValid(rightFront)) || (!weightFormatter.IsWeightValid(leftRear)) || (!weightFormatter.IsWeightValid(rightRear))) {
                    // this block puts out commas to fill empty space, since invalid weights cannot permit the generation of Weight distribution formulas
                    _fw.write(",,,,,,,,,,,,,,");  // 14 empty columns in place of the weight distribution values
                } else {

                    _fw.write(weightFormatter.toWeightDisplay(total) + ",");
                    // Bite is left rear minus right rear; for example, LR 520 and RR 480 give 40.
                    _fw.write(weightFormatter.toWeightDisplay(leftRear - rightRear) + ",");

                    // Cross is right front plus left rear, and Diag. is left front plus right
                    // rear, so their percentages add to 100; for example, RF 500, LR 520 and total
                    // 2000 give 1020 and 51.00%.
                    _fw.write(weightFormatter.toWeightDisplay(rightFront + leftRear) + ",");
                    _fw.write(DisplayPercentData(rightFront + leftRear, total) + ",");

                    _fw.write(weightFormatter.toWeightDisplay(leftFront + rightRear) + ",");
                    _fw.write(DisplayPercentData(leftFront + rightRear, total) + ",");

                    _fw.write(weightFormatter.toWeightDisplay(leftFront + rightFront) + ",");
                    _fw.write(DisplayPercentData(leftFront + rightFront, total) + ",");

                    _fw.write(weightFormatter.toWeightDisplay(leftRear + rightRear) + ",");
                    _fw.write(DisplayPercentData(leftRear + rightRear, total) + ",");

                    _fw.write(weightFormatter.toWeightDisplay(leftFront + leftRear) + ",");
                    _fw.write(DisplayPercentData(leftFront + leftRear, total) + ",");

                    _fw.write(weightFormatter.toWeightDisplay(rightFront + rightRear) + ",");
                    _fw.write(DisplayPercentData(rightFront + rightRear, total) + ",");
                }
            // Write Notes
            if (notes != null){
                _fw.write("\""); // quoted value to take care of commas
                if (notes.contains("\"")){
                    String quotednote = notes.replace("\"","\"\"");
                    _fw.write(quotednote);
                }
                else
                    _fw.write(notes);
                _fw.write("\"");
            }

            // terminate line
            _fw.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
   }

    /**
     * Formats pct as a share of total with the StorageFactory pattern; a zero total gives 0.00%
     * with the default pattern instead of dividing by zero.
     */
    protected String DisplayPercentData(double pct, double total){
        DecimalFormat decimalFormat = new DecimalFormat(StorageFactory.resolutionPartialPct);

        if (total == 0)
            return decimalFormat.format(0)+ "%";
        else
            return decimalFormat.format((pct / total) * 100) + "%";
    }
}
