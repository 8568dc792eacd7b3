/*
 * Serializable holder for one named input of an action, with its value kept as text plus an
 * ActionInputTypes tag.
 */
package com.garvira.beanbag.app.Installation.Business;

import java.io.Serializable;

public class ActionInputDetails implements Serializable {
    public Integer templateActionMapId;
    public String parameterName;
    public String inputValue;
    public ActionInputTypes inputType;
}
