/*
 * Holds one gateway's listing for the current person: its name, address, role and, for
 * invitations, the invitation id, status, inviter, days left and type. The short constructor
 * builds an accepted entry with no invitation and prefers the stored home's name and address over
 * the caller's. The long constructor copies every value as given.
 */
package com.garvira.beanbag.app.Core.Business;

import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.User.Business.GatewayUser;

public class Property {

    public long gatewayMacId;
    public String name;
    public String address;
    public Role role;
    public long invitationId;
    public GatewayUser.InvitationStatus status;
    public String invitedBy;
    public long daysLeft;
    public InvitationType invitationType;

    public Property(long gatewayMacId, String name, Role role) {
        this.gatewayMacId = gatewayMacId;
        this.name = name;
        this.address = "";

        // When a home is found for this gateway MAC id, its name replaces the passed name and its
        // full address fills the address; with no home found, the address stays empty.
        Home home = Home.getByGatewayMacId(gatewayMacId);
        if (home != null) {
            this.name = home.getHomeName();
            this.address = home.getFullAddress();
        }

        this.role = role;
        this.invitationId = 0;
        this.status = GatewayUser.InvitationStatus.Accepted;
        this.invitedBy = "";
        this.daysLeft = 0;
    }

    public Property(long gatewayMacId, String name, String address, Role role, long invitationId, GatewayUser.InvitationStatus status, long daysLeft, String invitedBy, InvitationType invitationType) {
        this.gatewayMacId = gatewayMacId;
        this.name = name;
        this.address = address;
        this.role = role;
        this.invitationId = invitationId;
        this.status = status;
        this.invitedBy = invitedBy;
        this.daysLeft = daysLeft;
        this.invitationType = invitationType;
    }
}
