/*
 * Holds one monitored area: its shape, its points or radius, the inside, outside and speed events
 * with their voices, the current entry/exit status, and counters that callers increment and clear.
 * checkTimeRange and checkSpeed use judgeParameter to decide whether the current time of day falls
 * in the configured window and whether a given speed exceeds the configured maximum. The action
 * classes read the name, events and voices from an Area when they run.
 */
package jp.fenroria.maritime.ui.operations;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.fenroria.maritime.AppCommon;

public class Area implements Cloneable, Serializable {

    private String name;
    private Shape shape = Shape.Unknown;
    private Double entryRadius;
    private EventInside eventInside;
    private EventOutside eventOutside;
    private EventSpeed eventSpeed;
    private AreaVoice voiceInside;
    private AreaVoice voiceOutside;
    private AreaVoice voiceSpeed;

    private ArrayList<Location> locations = new ArrayList<>();
    /**
     * These defaults mean "not set": the Date(Long.MIN_VALUE) begin and end make checkTimeRange
     * return true, and the negative speed maximum makes checkSpeed return false.
     */
    private AreaJudgeParameter judgeParameter = new AreaJudgeParameter(-1, new BeginEnd(new Date(Long.MIN_VALUE), new Date(Long.MIN_VALUE)), new Speed(-1, -1), RoundTrip.Unknown, LoadStatus.Unknown);
    private EntryExit areaStatus = EntryExit.OutSide;
    /**
     * The counters change only through the increment, clear and speed direct-set methods below.
     */
    private int inCount = 0;
    private int outCount = 0;
    private int speedCount = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    /**
     * Each call appends one point instead of replacing the list, so points are kept in call order.
     */
    public void setLocations(Location location) {
        this.locations.add(location);
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public Double getEntryRadius() {
        return entryRadius;
    }

    public void setEntryRadius(Double entryRadius) {
        this.entryRadius = entryRadius;
    }

    public EventInside getEventInside() {
        return eventInside;
    }

    public void setEventInside(EventInside eventInside) {
        this.eventInside = eventInside;
    }

    public EventOutside getEventOutside() {
        return eventOutside;
    }

    public void setEventOutside(EventOutside eventOutside) {
        this.eventOutside = eventOutside;
    }

    public EventSpeed getEventSpeed() {
        return eventSpeed;
    }

    public void setEventSpeed(EventSpeed eventSpeed) {
        this.eventSpeed = eventSpeed;
    }


    public AreaVoice getVoiceInside() {
        return voiceInside;
    }

    public void setVoiceInside(AreaVoice voiceInside) {
        this.voiceInside = voiceInside;
    }

    public AreaVoice getVoiceOutside() {
        return voiceOutside;
    }

    public void setVoiceOutside(AreaVoice voiceOutside) {
        this.voiceOutside = voiceOutside;
    }

    public AreaVoice getVoiceSpeed() {
        return voiceSpeed;
    }

    public void setVoiceSpeed(AreaVoice voiceSpeed) {
        this.voiceSpeed = voiceSpeed;
    }

    public AreaJudgeParameter getJudgeParameter() {
        return judgeParameter;
    }

    /**
     * This is the setter for judgeParameter; replacing it changes the results of both check
     * methods.
     */
    public void JudgeParameter(AreaJudgeParameter judgeParameter) {
        this.judgeParameter = judgeParameter;
    }

    public EntryExit getAreaStatus() {
        return areaStatus;
    }

    public void setAreaStatus(EntryExit areaStatus) {
        this.areaStatus = areaStatus;
    }

    public int getInCount() { return this.inCount; }
    public void setInCount() { this.inCount++; }
    public void clearInCount(){ this.inCount = 0; }

    public int getOutCount() { return this.outCount; }
    public void setOutCount() {
        this.outCount++;
    }
    public void clearOutCount(){ this.outCount = 0; }

    public int getSpeedCount() { return this.speedCount; }
    public void setSpeedCount() { this.speedCount++; }
    /**
     * This overload sets the speed counter directly instead of adding one.
     */
    public void setSpeedCount(int speedCount) {this.speedCount = speedCount; }
    public void clearSpeedCount(){ this.speedCount = 0; }


    /**
     * super.clone copies all fields, including the status and the counters. The assignments copy
     * references, so the clone shares the same locations list and the same judge, event and voice
     * objects, and adding a point to one adds it to both.
     */
    @Override
    public Area clone() throws CloneNotSupportedException {
        Area obj = (Area) super.clone();
        obj.name = this.name;
        obj.shape = this.shape;
        obj.locations = this.locations;
        obj.entryRadius = this.entryRadius;
        obj.judgeParameter = this.judgeParameter;
        obj.eventInside = this.eventInside;
        obj.eventOutside = this.eventOutside;
        obj.eventSpeed = this.eventSpeed;
        obj.voiceInside = this.voiceInside;
        obj.voiceOutside = this.voiceOutside;
        obj.voiceSpeed = this.voiceSpeed;
        return obj;
    }

    /**
     * Returns whether the current time of day lies in the begin-to-end window, comparing minutes
     * since midnight and ignoring the date. Example: begin 08:30 gives 510, end 17:00 gives 1020
     * and now 12:00 gives 720, so the result is true. A null window, begin or end gives false.
     */
    public boolean checkTimeRange(){
        Calendar cal = Calendar.getInstance();
        int now = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
        BeginEnd beginEnd = this.judgeParameter.getBeginEnd();
        if (beginEnd == null)
            return false;

        int begin;
        int end;

        if (beginEnd.getBegin() == null)
            return false;

        // An unset begin returns true at once without looking at end; an unset end likewise
        // returns true whatever begin is.
        if (beginEnd.getBegin().equals(new Date(Long.MIN_VALUE))){
            return true;
        } else {

            try {
                cal.setTime(beginEnd.getBegin());
                begin = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
            } catch (Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
                return false;
            }
        }

        if (beginEnd.getEnd() == null)
            return false;

        if (beginEnd.getEnd().equals(new Date(Long.MIN_VALUE))){
            return true;
        } else {
            try {
                cal.setTime(beginEnd.getEnd());
                end = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
            } catch (Exception ex) {
                Log.e(AppCommon.Tag, ex.getMessage(), ex);
                return false;
            }
        }

        // 終了時刻が開始時刻より前（日付をまたぐ）場合は範囲外とする。
        if (end < begin){
            return false;
        } else {
            Log.d(AppCommon.Tag, String.format("begin: %s, current: %s, end: %s",begin, now, end));
            // Both ends are inclusive, so when begin equals end the window is that single minute.
            return begin <= now && now <= end;
        }

    }

    /**
     * Returns true only when speed is strictly above the maximum: with a maximum of 20, a speed of
     * 20.5 gives true and 20 gives false. A negative maximum, as in the default Speed(-1, -1),
     * turns the check off. The int-to-Double comparison unboxes speed, so a null speed throws
     * NullPointerException.
     */
    public boolean checkSpeed(Double speed){
        int maxSpeed;
        if (!Double.isNaN(judgeParameter.getSpeed().getMax())) {
            maxSpeed = judgeParameter.getSpeed().getMax();
        } else {
            maxSpeed = Integer.MAX_VALUE;
        }

        if (maxSpeed < 0){
            return false;
        } else {
            return maxSpeed < speed;
        }
    }
}
