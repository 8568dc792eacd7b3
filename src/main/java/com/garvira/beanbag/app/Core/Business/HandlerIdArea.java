/*
 * Numbers the area-module operations from None at 0 to DisAssociateServiceWithArea at 13, one
 * constant per handler id. getValue returns the id boxed, and there is no lookup from number to
 * constant.
 */
package com.garvira.beanbag.app.Core.Business;

public enum HandlerIdArea {
    None(0),

    AddArea(1),

    RemoveArea(2),

    UpdateArea(3),

    SetHome(4),

    GetHome(5),

    GetAllAreas(6),

    GetDefinition(7),

    GetBBDefinitionByArea(8),

    GetBBValuesByArea(9),

    GetArea(10),

    GetChildAreas(11),

    AssociateServiceWithArea(12),

    DisAssociateServiceWithArea(13);

    private final int handlerId;

    HandlerIdArea(int id) {
        handlerId = id;
    }

    public Integer getValue() {
        return handlerId;
    }

}
