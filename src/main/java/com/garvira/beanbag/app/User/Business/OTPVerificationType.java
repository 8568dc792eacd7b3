/*
 * Lists the kinds of action an OTP verification can be for, from registration through role and
 * gateway changes to invitation replies.
 */
package com.garvira.beanbag.app.User.Business;

public enum OTPVerificationType
{		
	Registration,
	MobileVerification,
	ForgotPassword,
	ChangePassword,
	InviteUser,
	DeleteFromGateway,
	ChangeLoginEMail,
	DeRegisterGateway,
	RoleChange,
	SelfDeleteFromGateway,
	InviteExistingUser,
	SetLogin,
	SetRoleByOwner,
    SetRoleForUser,
    
    InviteUser_Accept, 
	InviteUser_Reject,
	InviteUser_Cancel
}
