/*
 * Lists invitation actions numbered from Pending at 0 to DeclineOwnershipTakeOverPermission at 7.
 * Each constant holds its number in a private field set by the constructor.
 */
package com.garvira.beanbag.app.Core.Business;

public enum InvitationAction {
    Pending(0),
    Accept(1),
    Cancel(2),
    Reject(3),
    Expired(4),
    GrantOwnershipTakeOverPermission(5),
    CancelOwnershipTakeOverRequest(6),
    DeclineOwnershipTakeOverPermission(7);


    private int invitationAction;

    InvitationAction(int i) {
        invitationAction = i;
    }
}
