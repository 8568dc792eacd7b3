/*
 * Serializable holder describing one action: its ids, type, timeout, sequence position, async
 * flag, name and description.
 */
package com.garvira.beanbag.app.Installation.Business;

import java.io.Serializable;

public class ActionDetails implements Serializable {
    public Integer templateActionMapId;
    public Integer actionType;
    public Integer actionId;
    public Integer timeout;
    public boolean isAsync;
    public Integer sequenceId;
    public String actionName;
    public String actionDesc;
}
