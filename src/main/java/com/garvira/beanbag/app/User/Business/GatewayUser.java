/*
 * Holds one list entry that is either an accepted member or a pending invitation; each of the two
 * constructors fills the fields for one of these cases.
 */
package com.garvira.beanbag.app.User.Business;

import com.garvira.beanbag.app.Core.Business.InvitationType;
import com.garvira.beanbag.app.Core.Business.Role;

public class GatewayUser 
{
	public int userId = 0;
	public String name = null;
	public String email = null;
	public Role role;
	public long invitationId = 0;
	public InvitationStatus status;
	public long daysLeft = 0;
	public InvitationType invitationType;
	
	public enum InvitationStatus
	{
		Pending,
		Accepted,
	}

	/**
	 * Accepted member: status is Accepted, and invitationId and daysLeft are zero.
	 */
	public GatewayUser(int userId, String name, String email, Role role, InvitationType invitationType)
	{
		this.userId = userId;
		this.name = name;
		this.email = email;
		this.role = role;
		this.invitationId = 0;
		this.status = InvitationStatus.Accepted;
		this.daysLeft = 0;
		this.invitationType = invitationType;
	}

	/**
	 * Pending invitation: userId is zero and status is Pending.
	 */
	public GatewayUser(long invitationId, String name, String email, Role role, long daysLeft, InvitationType invitationType)
	{
		this.userId = 0;
		this.name = name;
		this.email = email;
		this.role = role;
		this.invitationId = invitationId;
		this.status = InvitationStatus.Pending;
		this.daysLeft = daysLeft;
		this.invitationType = invitationType;
	}
}
