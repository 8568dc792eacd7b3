/*
 * Account and gateway notification kinds numbered 0 to 20 in declaration order. They run from
 * registration and password flows through invitations, user delinking and role changes to
 * InviteOwner. Each number is kept in a private final field set by the constructor.
 */
package com.garvira.beanbag.app.Core.Business;

public enum NotificationType {
    Registration(0),
    MobileVerification(1),
    ForgotPassword(2),
    ChangePassword(3),

    InviteUser(4),
    DeleteFromGateway(5),
    ChangeLoginEMail(6),
    DeRegisterGateway(7),
    RoleChange(8),
    SelfDeleteFromGateway(9),
    InviteExistingUser(10),
    SetLogin(11),
    SetRoleByOwner(12),
    SetRoleForUser(13),
    InviteUser_Accept(14),
    InviteUser_Reject(15),
    InviteUser_Cancel(16),
    DelinkUser(17),
    UserAccountLocked(18),
    SetMobileNumber(19),
    InviteOwner(20);

    private final int notificationTypeId;

    NotificationType(int id) {
        notificationTypeId = id;
    }
}
