/*
 * Serializable, cloneable settings for one announce point: a name, a location, entry and exit
 * radii, the voices to play, and an entry/exit status that starts as OutSide. getAnnounceStatus
 * and setAnnounceStatus read and write that status field.
 */
package jp.fenroria.maritime.ui.operations;

import java.io.Serializable;

public class Announce implements Cloneable, Serializable {

    private String name;
    private Location location;
    private Double entryRadius;
    private Double exitRadius;
    private AnnounceVoice announceVoice;
    private EntryExit areaStatus = EntryExit.OutSide;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Location getLocation() { return location; }

    public void setLocation(Location location) {
        this.location = location;
    }

    public AnnounceVoice getAnnounceVoice() {
        return announceVoice;
    }

    public void setAnnounceVoice(AnnounceVoice announceVoice) {
        this.announceVoice = announceVoice;
    }

    public Double getEntryRadius() {
        return entryRadius;
    }

    public void setEntryRadius(Double entryRadius) {
        this.entryRadius = entryRadius;
    }

    public Double getExitRadius() {
        return exitRadius;
    }

    public void setExitRadius(Double exitRadius) {
        this.exitRadius = exitRadius;
    }

    public EntryExit getAnnounceStatus() {
        return areaStatus;
    }

    public void setAnnounceStatus(EntryExit areaStatus) {
        this.areaStatus = areaStatus;
    }

    /**
     * super.clone already copies every field, areaStatus included. The explicit assignments copy
     * the same references again, so the clone shares its Location and AnnounceVoice objects with
     * the original.
     */
    @Override
    public Announce clone() throws CloneNotSupportedException {
        Announce obj = (Announce)super.clone();
        obj.name = this.name;
        obj.location = this.location;
        obj.entryRadius = this.entryRadius;
        obj.exitRadius = this.exitRadius;
        obj.announceVoice = this.announceVoice;
        return obj;
    }
}
