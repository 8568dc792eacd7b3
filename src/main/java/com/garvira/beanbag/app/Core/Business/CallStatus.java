package com.garvira.beanbag.app.Core.Business;

import java.io.Serializable;

/**
 * Java serializes an enum by its name, not by statusId, so renaming a constant changes the
 * serialized form.
 */
public enum CallStatus implements Serializable {
    /**
     * CallStatus is returned as the status of the corresponding request made the application. This status could be  either Success, Pending, Acknowledgement, Error or Abort.
     */
    Success(0),Pending(1),Acknowledgement(2),Error(3), Abort(4), AbortFailed(5), ActionCompleted(6), Progress(7);

    private final int statusId;

    /**
     * @param pStatusId The constructor to initialize pStatusId.
     */
    CallStatus(int pStatusId)
    {
        this.statusId = pStatusId;
    }
}
