/*
 * Message states mapped to integer ids from -1 to 2; valueOf(int) scans every constant and returns
 * null for an id that none of them carries.
 */
package jp.fenroria.maritime.ui.messages;

public enum MessageStatus {
    Unsent(-1)
    ,Sending(0)
    ,Unread(1)
    ,Read(2)
    ;

    private final int id;

    MessageStatus(int id){
        this.id = id;
    }

    public int getId() { return this.id; }

    public static MessageStatus valueOf(int id){
        for (MessageStatus type: values()) {
            if (type.getId() == id)
                return type;
        }
        return null;
    }

}
