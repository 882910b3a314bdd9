/*
 * Holds the sections of a report: string sections for device, patient, diagnosis, chief complaint
 * and several indexes, plus lists of measure summaries, data-record details and versions. Only
 * MeasureInfo has a public getter and setter. Every other outer field is package-private with no
 * accessors, so only code in this package, or reflection, can reach it. The nested classes are
 * plain string holders, and unlike the other beans here none of these types is Serializable.
 */
package com.example.hp.xinmimagicmed.Bean;

import java.util.List;

public class XMLInfoBean {


    /**
     * These section strings stay null until assigned; the class sets no defaults and does no
     * parsing.
     */
    String DeviceInfo;
    String PatientInfo;
    String DiagnosticInfo;
    String ChiefComplaint;
    /**
     * Both lists start null, not empty, so readers must check before iterating.
     */
    List<XMLMeasureInfo> MeasureInfo;
    List<XMLDataInfo> DataInfo;

    /**
     * Returns the stored list itself, so changes made through it change this bean.
     */
    public List<XMLMeasureInfo> getMeasureInfo() {
        return MeasureInfo;
    }

    /**
     * Stores the caller's list reference unchanged, null included, and later edits to that list
     * show here.
     */
    public void setMeasureInfo(List<XMLMeasureInfo> measureInfo) {
        MeasureInfo = measureInfo;
    }

    /**
     * Declared after the accessors but still an ordinary field. Like the strings below it, it has
     * no getter or setter, so only code in this package can set or read it.
     */
    List<XMLVersion> XMLInfo;
    String RegionOfInteresting;
    String HeartRate;
    String PauseIndex;
    String PVCIndex;
    String UserTrig;
    String AFIndex;

    /**
     * Summary of one measurement with every value as a String. Its accessors come first and most
     * of the fields they use are declared at the end of the class, which Java allows.
     */
    public static class XMLMeasureInfo {
        String MeasureTime;
        String TotalBeats;
        String HR_Overall_Max;
        String HR_Overall_Min;
        String HR_Overall_Avg;

        /**
         * Setters store the argument directly, null included, and getters return it unchanged; no
         * value is parsed or range-checked.
         */
        public String getMeasureTime() {
            return MeasureTime;
        }

        public void setMeasureTime(String measureTime) {
            MeasureTime = measureTime;
        }

        public String getTotalBeats() {
            return TotalBeats;
        }

        public void setTotalBeats(String totalBeats) {
            TotalBeats = totalBeats;
        }

        public String getHR_Overall_Max() {
            return HR_Overall_Max;
        }

        public void setHR_Overall_Max(String HR_Overall_Max) {
            this.HR_Overall_Max = HR_Overall_Max;
        }

        public String getHR_Overall_Min() {
            return HR_Overall_Min;
        }

        public void setHR_Overall_Min(String HR_Overall_Min) {
            this.HR_Overall_Min = HR_Overall_Min;
        }

        public String getHR_Overall_Avg() {
            return HR_Overall_Avg;
        }

        public void setHR_Overall_Avg(String HR_Overall_Avg) {
            this.HR_Overall_Avg = HR_Overall_Avg;
        }

        /**
         * From here on, each accessor pairs with a field declared at the end of the class;
         * renaming a field means renaming its getter and setter too.
         */
        public String getHR_Sinus_Max() {
            return HR_Sinus_Max;
        }

        public void setHR_Sinus_Max(String HR_Sinus_Max) {
            this.HR_Sinus_Max = HR_Sinus_Max;
        }

        public String getHR_Sinus_Min() {
            return HR_Sinus_Min;
        }

        public void setHR_Sinus_Min(String HR_Sinus_Min) {
            this.HR_Sinus_Min = HR_Sinus_Min;
        }

        public String getHR_Sinus_Avg() {
            return HR_Sinus_Avg;
        }

        public void setHR_Sinus_Avg(String HR_Sinus_Avg) {
            this.HR_Sinus_Avg = HR_Sinus_Avg;
        }

        public String getVT_nEps() {
            return VT_nEps;
        }

        public void setVT_nEps(String VT_nEps) {
            this.VT_nEps = VT_nEps;
        }

        public String getVT_HR_Low() {
            return VT_HR_Low;
        }

        public void setVT_HR_Low(String VT_HR_Low) {
            this.VT_HR_Low = VT_HR_Low;
        }

        public String getVT_HR_High() {
            return VT_HR_High;
        }

        public void setVT_HR_High(String VT_HR_High) {
            this.VT_HR_High = VT_HR_High;
        }

        public String getVT_HR_Avg() {
            return VT_HR_Avg;
        }

        public void setVT_HR_Avg(String VT_HR_Avg) {
            this.VT_HR_Avg = VT_HR_Avg;
        }

        public String getAF_Burden() {
            return AF_Burden;
        }

        public void setAF_Burden(String AF_Burden) {
            this.AF_Burden = AF_Burden;
        }

        public String getAF_Longest() {
            return AF_Longest;
        }

        public void setAF_Longest(String AF_Longest) {
            this.AF_Longest = AF_Longest;
        }

        public String getAF_HR_Low() {
            return AF_HR_Low;
        }

        public void setAF_HR_Low(String AF_HR_Low) {
            this.AF_HR_Low = AF_HR_Low;
        }

        public String getAF_HR_High() {
            return AF_HR_High;
        }

        public void setAF_HR_High(String AF_HR_High) {
            this.AF_HR_High = AF_HR_High;
        }

        public String getAF_HR_Avg() {
            return AF_HR_Avg;
        }

        public void setAF_HR_Avg(String AF_HR_Avg) {
            this.AF_HR_Avg = AF_HR_Avg;
        }

        public String getPause_nEps() {
            return Pause_nEps;
        }

        public void setPause_nEps(String Pause_nEps) {
            this.Pause_nEps = Pause_nEps;
        }

        public String getPause_Longest() {
            return Pause_Longest;
        }

        public void setPause_Longest(String Pause_Longest) {
            this.Pause_Longest = Pause_Longest;
        }

        public String getPause_Shortest() {
            return Pause_Shortest;
        }

        public void setPause_Shortest(String Pause_Shortest) {
            this.Pause_Shortest = Pause_Shortest;
        }

        public String getAVBlock_nEps() {
            return AVBlock_nEps;
        }

        public void setAVBlock_nEps(String AVBlock_nEps) {
            this.AVBlock_nEps = AVBlock_nEps;
        }

        public String getSVT_nEps() {
            return SVT_nEps;
        }

        public void setSVT_nEps(String SVT_nEps) {
            this.SVT_nEps = SVT_nEps;
        }

        public String getSVT_HR_Low() {
            return SVT_HR_Low;
        }

        public void setSVT_HR_Low(String SVT_HR_Low) {
            this.SVT_HR_Low = SVT_HR_Low;
        }

        public String getSVT_HR_High() {
            return SVT_HR_High;
        }

        public void setSVT_HR_High(String SVT_HR_High) {
            this.SVT_HR_High = SVT_HR_High;
        }

        public String getSVT_HR_Avg() {
            return SVT_HR_Avg;
        }

        public void setSVT_HR_Avg(String SVT_HR_Avg) {
            this.SVT_HR_Avg = SVT_HR_Avg;
        }

        public String getSVE_Ratio() {
            return SVE_Ratio;
        }

        public void setSVE_Ratio(String SVE_Ratio) {
            this.SVE_Ratio = SVE_Ratio;
        }

        public String getSVE_Beats() {
            return SVE_Beats;
        }

        public void setSVE_Beats(String SVE_Beats) {
            this.SVE_Beats = SVE_Beats;
        }

        public String getVE_Isolated_Ratio() {
            return VE_Isolated_Ratio;
        }

        public void setVE_Isolated_Ratio(String VE_Isolated_Ratio) {
            this.VE_Isolated_Ratio = VE_Isolated_Ratio;
        }

        public String getVE_Isolated_Beats() {
            return VE_Isolated_Beats;
        }

        public void setVE_Isolated_Beats(String VE_Isolated_Beats) {
            this.VE_Isolated_Beats = VE_Isolated_Beats;
        }

        public String getVE_Couplet_Ratio() {
            return VE_Couplet_Ratio;
        }

        public void setVE_Couplet_Ratio(String VE_Couplet_Ratio) {
            this.VE_Couplet_Ratio = VE_Couplet_Ratio;
        }

        public String getVE_Couplet_Beats() {
            return VE_Couplet_Beats;
        }

        public void setVE_Couplet_Beats(String VE_Couplet_Beats) {
            this.VE_Couplet_Beats = VE_Couplet_Beats;
        }

        public String getVE_Triplet_Ratio() {
            return VE_Triplet_Ratio;
        }

        public void setVE_Triplet_Ratio(String VE_Triplet_Ratio) {
            this.VE_Triplet_Ratio = VE_Triplet_Ratio;
        }

        public String getVE_Triplet_Beats() {
            return VE_Triplet_Beats;
        }

        public void setVE_Triplet_Beats(String VE_Triplet_Beats) {
            this.VE_Triplet_Beats = VE_Triplet_Beats;
        }

        public String getVE_Bigeminy_nEps() {
            return VE_Bigeminy_nEps;
        }

        public void setVE_Bigeminy_nEps(String VE_Bigeminy_nEps) {
            this.VE_Bigeminy_nEps = VE_Bigeminy_nEps;
        }

        public String getVE_Bigeminy_Longest() {
            return VE_Bigeminy_Longest;
        }

        public void setVE_Bigeminy_Longest(String VE_Bigeminy_Longest) {
            this.VE_Bigeminy_Longest = VE_Bigeminy_Longest;
        }

        public String getVE_Trigeminy_nEps() {
            return VE_Trigeminy_nEps;
        }

        public void setVE_Trigeminy_nEps(String VE_Trigeminy_nEps) {
            this.VE_Trigeminy_nEps = VE_Trigeminy_nEps;
        }

        public String getVE_Trigeminy_Longest() {
            return VE_Trigeminy_Longest;
        }

        public void setVE_Trigeminy_Longest(String VE_Trigeminy_Longest) {
            this.VE_Trigeminy_Longest = VE_Trigeminy_Longest;
        }

        /**
         * Accessor names copy the field spelling, so this pair keeps the lowercase n.
         */
        public String getnUserTrigs() {
            return nUserTrigs;
        }

        public void setnUserTrigs(String nUserTrigs) {
            this.nUserTrigs = nUserTrigs;
        }

        /**
         * Like the fields above, each starts null and accepts any string; no relation between
         * values, such as a low value not exceeding a high one, is checked.
         */
        String HR_Sinus_Max;
        String HR_Sinus_Min;
        String HR_Sinus_Avg;
        String VT_nEps;
        String VT_HR_Low;
        String VT_HR_High;
        String VT_HR_Avg;
        String AF_Burden;
        String AF_Longest;
        String AF_HR_Low;
        String AF_HR_High;
        String AF_HR_Avg;
        String Pause_nEps;
        String Pause_Longest;
        String Pause_Shortest;
        String AVBlock_nEps;
        String SVT_nEps;
        String SVT_HR_Low;
        String SVT_HR_High;
        String SVT_HR_Avg;
        String SVE_Ratio;
        String SVE_Beats;
        String VE_Isolated_Ratio;
        String VE_Isolated_Beats;
        String VE_Couplet_Ratio;
        String VE_Couplet_Beats;
        String VE_Triplet_Ratio;
        String VE_Triplet_Beats;
        String VE_Bigeminy_nEps;
        String VE_Bigeminy_Longest;
        String VE_Trigeminy_nEps;
        String VE_Trigeminy_Longest;
        String nUserTrigs;

    }

    /**
     * Describes one data record by start time, end time, gain and sampling rate, all as text, so
     * units and time format depend on whoever fills it.
     */
    public static class XMLDataInfo {
        String MeasureStartTime;
        String MeasureEndTime;
        String Gain;
        String SamplingRate;

        public String getMeasureStartTime() {
            return MeasureStartTime;
        }

        public void setMeasureStartTime(String measureStartTime) {
            MeasureStartTime = measureStartTime;
        }

        public String getMeasureEndTime() {
            return MeasureEndTime;
        }

        public void setMeasureEndTime(String measureEndTime) {
            MeasureEndTime = measureEndTime;
        }

        public String getGain() {
            return Gain;
        }

        public void setGain(String gain) {
            Gain = gain;
        }

        public String getSamplingRate() {
            return SamplingRate;
        }

        public void setSamplingRate(String samplingRate) {
            SamplingRate = samplingRate;
        }
    }

    /**
     * Wraps a single version string so that XMLInfo can hold several, kept in list order.
     */
    public static class XMLVersion {
        String Version;

        public String getVersion() {
            return Version;
        }

        public void setVersion(String version) {
            Version = version;
        }
    }

}
