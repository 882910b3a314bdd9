/*
 * Stand-in for the ECG library libmgc_mobile behind com.zenletro.mgclib.MgcMeasure (the library is not available
 * here): a Robolectric shadow of MgcMeasure's native methods and of its static loader. It records the pushed
 * samples to <file>.dat, finds the beats (BeatDetector) for the heart rate, hands back the filtered samples that
 * the screen draws, writes .hea, .qrs and .ann, builds the .xml (patient, device, data info, the measurements it
 * can compute from the beats, the chief complaint) and reads a record back. Arrhythmia classes, which a real
 * analysis engine would give, are reported as none.
 */
package stubs.mgclib;

import com.zenletro.mgclib.MgcMeasure;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Records, analyses and reads back one ECG record as files next to a path, with separate state for
 * each of three phases. Recording: init opens <path>.dat and resets the state; pushdata stores
 * each sample as little-endian 16 bits, feeds BeatDetector and fills a 50-slot output of samples
 * minus a 125-sample running mean, divided by GAIN; release closes .dat and writes .hea, .qrs and
 * .ann. creatxml reads .dat again, builds a new XML document from the beats and saves it. The
 * mgcxml_ methods edit the document from mgcxml_InitEdit or creatxml and do nothing while there is
 * none. The rcd methods serve the .dat and .qrs loaded by rcdOpen.
 */
@Implements(MgcMeasure.class)
public class ShadowMgcMeasure {
    static final int RATE = 250;
    static final float GAIN = 81.24f;
    private static final int HR_INTERVAL = 2;   // seconds per point of the heart-rate trend
    private static final int RECORD = 40;        // bytes of one .qrs / .ann record

    // recording
    private String recordPath;
    private OutputStream dat;
    private int sampleCount;
    private BeatDetector detector;
    private final double[] window = new double[125];
    private double windowSum;
    private final double[] out = new double[50];
    private short heartRate;
    private final ByteArrayOutputStream annotations = new ByteArrayOutputStream();

    // xml being edited
    private String xmlPath;
    private Document xml;

    // record being read
    private short[] samples = new short[0];
    private byte[] qrs = new byte[0];

    /**
     * Robolectric calls this instead of MgcMeasure's own static initializer, so none of that
     * class's static setup runs; this body is empty.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int init(String path, short analyzeFlag, int dataFormat, int sampleRate, int maxChan, float unit) {
        release();
        try {
            dat = new BufferedOutputStream(new FileOutputStream(path + ".dat"));
        } catch (IOException e) {
            return 0;
        }
        recordPath = path;
        sampleCount = 0;
        detector = new BeatDetector();
        java.util.Arrays.fill(window, 0);
        windowSum = 0;
        heartRate = 0;
        annotations.reset();
        return 1;
    }

    /** bit 0: output updated; bit 1: a new beat */
    @Implementation
    protected int pushdata(int[] block, int seq, int x, int y, int z) {
        if (dat == null) {
            return 0;
        }
        int ret = 1;
        try {
            for (int i = 0; i < block.length; i++) {
                int sample = block[i];
                dat.write(sample & 0xff);
                dat.write((sample >> 8) & 0xff);
                windowSum += sample - window[sampleCount % window.length];
                window[sampleCount % window.length] = sample;
                out[i % out.length] = (sample - windowSum / window.length) / GAIN;
                sampleCount++;
                if (detector.add(sample)) {
                    ret |= 2;
                    heartRate = (short) detector.heartRate();
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return ret;
    }

    @Implementation
    protected double[] getOutDataPtr() {
        return dat == null ? null : out.clone();
    }

    @Implementation
    protected short getvitalsigns() {
        return heartRate;
    }

    @Implementation
    protected int getOutDataChan() {
        return 1;
    }

    @Implementation
    protected int getCurSmpCounts() {
        return sampleCount;
    }

    @Implementation
    protected int writeannot(byte[] data) {
        annotations.write(data, 0, data.length);
        return 1;
    }

    /** ends the recording: closes .dat and writes .hea, .qrs and .ann */
    @Implementation
    protected int release() {
        if (dat == null) {
            return 0;
        }
        try {
            dat.close();
            dat = null;
            String name = new File(recordPath).getName();
            try (PrintStream hea = new PrintStream(new FileOutputStream(recordPath + ".hea"))) {
                hea.println(name + " 1 " + RATE + " " + sampleCount);
                hea.println(name + ".dat 16 " + GAIN + " 16 0 0 0 0 ECG_II");
            }
            writeQrs(recordPath, detector.beats);
            Files.write(new File(recordPath + ".ann").toPath(), annotations.toByteArray());
        } catch (IOException e) {
            return 0;
        }
        return 1;
    }

    private static void writeQrs(String path, List<Integer> beats) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(beats.size() * RECORD).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < beats.size(); i++) {
            buffer.putInt(i * RECORD, beats.get(i));
            buffer.put(i * RECORD + 4, (byte) 1);   // 1: normal beat
        }
        Files.write(new File(path + ".qrs").toPath(), buffer.array());
    }

    private static short[] readDat(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path + ".dat").toPath());
        short[] data = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(data);
        return data;
    }

    /** analyses the record's .dat (beats, heart rate, pauses) and writes its .qrs and a new .xml */
    @Implementation
    protected int creatxml(String path) {
        try {
            short[] data = readDat(path);
            BeatDetector beats = new BeatDetector();
            for (short sample : data) {
                beats.add(sample);
            }
            writeQrs(path, beats.beats);
            int annots = (int) (new File(path + ".ann").length() / RECORD);

            List<Integer> trend = new ArrayList<>();
            int max = 0, min = 0, sum = 0, pauses = 0;
            double shortest = 0, longest = 0;
            int next = 1;
            for (int p = 0; p + 1 <= data.length / (RATE * HR_INTERVAL); p++) {
                int end = (p + 1) * RATE * HR_INTERVAL;
                while (next < beats.beats.size() - 1 && beats.beats.get(next + 1) <= end) {
                    next++;
                }
                int hr = next < beats.beats.size() && beats.beats.get(next) <= end
                        ? (int) Math.round(60.0 * RATE / (beats.beats.get(next) - beats.beats.get(next - 1))) : 0;
                trend.add(hr);
            }
            for (int i = 1; i < beats.beats.size(); i++) {
                double rr = (beats.beats.get(i) - beats.beats.get(i - 1)) / (double) RATE;
                int hr = (int) Math.round(60 / rr);
                max = Math.max(max, hr);
                min = min == 0 ? hr : Math.min(min, hr);
                sum += hr;
                if (rr >= 2.0) {
                    pauses++;
                    shortest = shortest == 0 ? rr : Math.min(shortest, rr);
                    longest = Math.max(longest, rr);
                }
            }
            int avg = beats.beats.size() > 1 ? sum / (beats.beats.size() - 1) : 0;

            xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            xmlPath = path;
            Element root = xml.createElement("ZENLETRO");
            xml.appendChild(root);
            section("XMLInfo").appendChild(text("Version", "2.0"));
            Element measure = section("MeasureInfo");
            String[][] values = {
                    {"MeasureTime", String.valueOf(data.length / RATE)},
                    {"TotalBeats", String.valueOf(beats.beats.size())},
                    {"HR_Overall_Max", String.valueOf(max)}, {"HR_Overall_Min", String.valueOf(min)},
                    {"HR_Overall_Avg", String.valueOf(avg)},
                    {"AF_Burden", "0"}, {"AF_Longest", "0"},
                    {"Pause_nEps", String.valueOf(pauses)},
                    {"Pause_Shortest", String.format("%.1f", shortest)}, {"Pause_Longest", String.format("%.1f", longest)},
                    {"VT_nEps", "0"}, {"SVT_nEps", "0"},
                    {"VE_Isolated_Ratio", "0"}, {"VE_Couplet_Ratio", "0"}, {"VE_Triplet_Ratio", "0"},
                    {"SVE_Ratio", "0"}, {"SVE_Beats", "0"},
                    {"nUserTrigs", String.valueOf(annots)}};
            for (String[] value : values) {
                measure.appendChild(text(value[0], value[1]));
            }
            Element heart = section("HeartRate");
            StringBuilder list = new StringBuilder();
            for (int hr : trend) {
                list.append(list.length() == 0 ? "" : ",").append(hr);
            }
            heart.appendChild(text("Data", list.toString()));
            heart.appendChild(text("DataLen", String.valueOf(trend.size())));
            heart.appendChild(text("Interval", String.valueOf(HR_INTERVAL)));
            section("RhythmEvent");
            return mgcxml_OnSave();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private Element section(String name) {
        Element root = xml.getDocumentElement();
        for (org.w3c.dom.Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                root.removeChild(n);
                break;
            }
        }
        Element section = xml.createElement(name);
        root.appendChild(section);
        return section;
    }

    private Element text(String name, String value) {
        Element element = xml.createElement(name);
        element.setTextContent(value == null ? "" : value);
        return element;
    }

    private void fill(String sectionName, String[] names, String... values) {
        if (xml == null) {
            return;
        }
        Element section = section(sectionName);
        for (int i = 0; i < names.length; i++) {
            section.appendChild(text(names[i], values[i]));
        }
    }

    @Implementation
    protected int mgcxml_InitEdit(String path) {
        try {
            xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path + ".xml"));
            xmlPath = path;
            return 1;
        } catch (Exception e) {
            xml = null;
            return 0;
        }
    }

    @Implementation
    protected void mgcxml_AddPatientInfo(String name, String sex, String weight, String height, String age,
                                         String smoke, String phone, String id, String deviceStatus, String his) {
        fill("PatientInfo", new String[]{"Name", "Sex", "Weight", "Height", "Age", "Smoke", "Phone", "ID",
                "DeviceStatus", "History"}, name, sex, weight, height, age, smoke, phone, id, deviceStatus, his);
    }

    @Implementation
    protected void mgcxml_AddDeviceInfo(String model, String mac) {
        fill("DeviceInfo", new String[]{"Model", "MAC"}, model, mac);
    }

    @Implementation
    protected void mgcxml_AddDataInfo(String lastDate, String startTime, String duration, String sampleRate) {
        fill("DataInfo", new String[]{"LastDate", "StartTime", "Duration", "SampleRate"},
                lastDate, startTime, duration, sampleRate);
    }

    @Implementation
    protected void mgcxml_AddChiefComplaint(String complaint, String course, String time, String treatment) {
        fill("ChiefComplaint", new String[]{"Complaint", "Course", "Time", "Treatment"},
                complaint, course, time, treatment);
    }

    @Implementation
    protected void mgcxml_AddECGMeasurements(String name, String value) {
        if (xml == null) {
            return;
        }
        org.w3c.dom.NodeList found = xml.getElementsByTagName("MeasureInfo");
        Element measure = found.getLength() > 0 ? (Element) found.item(0) : section("MeasureInfo");
        org.w3c.dom.NodeList old = measure.getElementsByTagName(name);
        if (old.getLength() > 0) {
            measure.removeChild(old.item(0));
        }
        measure.appendChild(text(name, value));
    }

    @Implementation
    protected void mgcxml_AddDiagnosis(String code, String desc, String severity, String ischemia, String rhythm,
                                       String conclusion, String comment) {
        fill("Diagnosis", new String[]{"Code", "Description", "Severity", "Ischemia", "Rhythm", "Conclusion",
                "Comment"}, code, desc, severity, ischemia, rhythm, conclusion, comment);
    }

    @Implementation
    protected void mgcxml_AddUserTrig(int pos, int type, String text) {
        fill("UserTrig", new String[]{"Pos", "Type", "Text"}, String.valueOf(pos), String.valueOf(type), text);
    }

    @Implementation
    protected int mgcxml_OnSave() {
        if (xml == null) {
            return 0;
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(xml), new StreamResult(new File(xmlPath + ".xml")));
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Implementation
    protected int rcdOpen(String path) {
        try {
            samples = readDat(path);
            qrs = Files.readAllBytes(new File(path + ".qrs").toPath());
            return 1;
        } catch (IOException e) {
            samples = new short[0];
            qrs = new byte[0];
            return 0;
        }
    }

    @Implementation
    protected void rcdClose() {
        samples = new short[0];
        qrs = new byte[0];
    }

    @Implementation
    protected long rcdGetSampleCount() {
        return samples.length;
    }

    @Implementation
    protected float rcdGetGain() {
        return GAIN;
    }

    @Implementation
    protected int rcdGetSampleRate() {
        return RATE;
    }

    @Implementation
    protected int rcdGetChannelNums() {
        return 1;
    }

    @Implementation
    protected long rcdGetBeatCounts() {
        return qrs.length / RECORD;
    }

    @Implementation
    protected short[] rcdReadData(int from, int count) {
        int start = Math.max(0, Math.min(from, samples.length));
        int end = Math.max(start, Math.min(samples.length, from + count));
        return java.util.Arrays.copyOfRange(samples, start, end);
    }

    /** the QRS records (40 bytes each) whose sample position lies in [from, from + count) */
    @Implementation
    protected byte[] rcdGetQRS(int from, int count) {
        ByteArrayOutputStream found = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.wrap(qrs).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + RECORD <= qrs.length; i += RECORD) {
            int position = buffer.getInt(i);
            if (position >= from && position < from + count) {
                found.write(qrs, i, RECORD);
            }
        }
        return found.toByteArray();
    }
}
