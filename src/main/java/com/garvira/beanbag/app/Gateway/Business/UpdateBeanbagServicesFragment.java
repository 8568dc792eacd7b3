/*
 * Contract for a component that receives a new list of BeanbagService entries through update.
 */
package com.garvira.beanbag.app.Gateway.Business;

import com.garvira.beanbag.app.Gateway.Model.BeanbagService;

import java.util.List;

public interface UpdateBeanbagServicesFragment {
    public void update(List<BeanbagService> beanbagServices);
}
