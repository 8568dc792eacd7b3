package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * Reference data (assets/migrations): the order of the service tabs of the devices dashboard, by
 * service id.
 */
@Table(id = "_id", name = "serviceSequenceOrder")
public class ServicesSequenceOrder extends Model implements Serializable {

    @Column(name = "serviceId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int serviceId;

    @Column(name = "sequenceOrder")
    public int sequenceOrder;
}
