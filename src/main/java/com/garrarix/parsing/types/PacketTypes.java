/*
 * Holds the packet-type table, filled once in the static initializer from a JSON raw resource, and
 * answers lookups by id or by Types value. Loading reads the whole resource into a string, parses
 * its "packets" array and stores each PacketType under its packetID.
 */
package com.garrarix.parsing.types;

import android.util.SparseArray;

import com.Jaldalix.GarraRix.R;
import com.garrarix.util.ScaleApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacketTypes {

    public enum Types {
        Weight,
        Battery,
        StringPot,
        CalibrationWeight,
        CalibrationCompleted,
        CalibrationAbortedByDevice,
        CalibrationAbortedByHost,
        CalibrateToZero,
        CalibrateToWeight,
        SetCalibrationFilter,
        FirmwareVersion,
        FirmwareVersionRequest,
        Heartbeat
    }

    private static SparseArray<PacketType> _packetDefinitions;

    static {
        _packetDefinitions = new SparseArray<>();
        loadPacketDefinitionsFromFile();
    }

    public static PacketType getPacketType(int packetId) {
        // SparseArray.get returns null for an id not in the table, and PacketChain treats that as
        // an unknown packet.
        return _packetDefinitions.get(packetId);
    }

    public static int getPacketID(Types type) {
        int packetId = -1;
        // Linear scan that returns the first id whose type matches, or -1 when none does.
        for(int i = 0; i < _packetDefinitions.size(); i++) {
            PacketType packetType = _packetDefinitions.get(_packetDefinitions.keyAt(i));
            if(packetType.valueType == type) {
                packetId = packetType.packetID;
                break;
            }
        }
        return packetId;
    }

    /**
     * Reads the raw packet definition resource, which
     * describes each packet type, into a string.
     *
     * @see com.garrarix.parsing.types.PacketType
     */
    private static String packetDefinitionFileToString() throws IOException {
        try (InputStream stream = ScaleApplication.getAppResources().openRawResource(R.raw.packet_definitions)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int content;
            // Reads one byte at a time until the stream returns -1. toString then decodes with the
            // platform default charset.
            while (-1 != (content = stream.read())) {
                out.write(content);
            }
            return out.toString();
        }
    }

    private static void loadPacketDefinitionsFromFile() {
        // Any IOException or JSONException is swallowed. The table is left empty or holds only the
        // entries appended before the failure, so later lookups return null.
        try {
            String jsonString = packetDefinitionFileToString();
            JSONObject obj = new JSONObject(jsonString);
            JSONArray packets = obj.getJSONArray("packets");

            for (int iteration = 0; iteration < packets.length(); iteration++) {
                PacketType type = parsePacketDefinition(packets.getJSONObject(iteration));
                // An id not greater than the last appended key goes through put, so a duplicate id
                // replaces the earlier definition.
                _packetDefinitions.append(type.packetID, type);
            }

        } catch (IOException exception) {/* unable to load from file */ } catch (JSONException jsonException) {
            jsonException.getMessage();
        }
    }


    private static PacketType parsePacketDefinition(JSONObject definition) throws JSONException {
        // A name outside Types makes valueOf throw IllegalArgumentException, which the catches in
        // the caller do not cover.
        PacketType packetType = new PacketType(
                Types.valueOf(definition.getString("name")),
                definition.getInt("id"),
                definition.getInt("size"),
                definition.getBoolean("is_operational"),
                definition.getBoolean("is_signed")
        );
        return packetType;
    }
}
