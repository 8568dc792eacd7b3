-- Reference data the jobs read and nothing in the code writes. Runs once, after the tables exist.

-- Order of the devices dashboard tabs, by service id (ServiceHeaderDTO.ServiceType).
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (15, 1);
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (16, 2);
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (14, 3);
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (20, 4);
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (21, 5);
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (22, 6);
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (26, 7);
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (27, 8);
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (29, 9);
INSERT INTO serviceSequenceOrder (serviceId, sequenceOrder) VALUES (30, 10);

-- Access levels (AccessLevel: 1 view only, 2 update only; a missing pair means All) of the
-- roles (Role: 2 user, 3 guest) for the processes (ProcessNames: 1 change modes,
-- 2 general property settings, 3 planning). Owners and installers have All everywhere.
INSERT INTO userPrivileges (roleId, processId, accessLevel) VALUES (2, 2, 1);
INSERT INTO userPrivileges (roleId, processId, accessLevel) VALUES (3, 1, 2);
INSERT INTO userPrivileges (roleId, processId, accessLevel) VALUES (3, 2, 1);
INSERT INTO userPrivileges (roleId, processId, accessLevel) VALUES (3, 3, 1);

-- Area types. 1 is the home/channel area and 10 the pipe or tank root the installation uses.
INSERT INTO areaType (areaTypeId, areaTypeName) VALUES (1, 'Home');
INSERT INTO areaType (areaTypeId, areaTypeName) VALUES (2, 'Living room');
INSERT INTO areaType (areaTypeId, areaTypeName) VALUES (3, 'Kitchen');
INSERT INTO areaType (areaTypeId, areaTypeName) VALUES (4, 'Bedroom');
INSERT INTO areaType (areaTypeId, areaTypeName) VALUES (5, 'Bathroom');
INSERT INTO areaType (areaTypeId, areaTypeName) VALUES (6, 'Hall');
INSERT INTO areaType (areaTypeId, areaTypeName) VALUES (10, 'Pipe/Tank Root');

-- Physical device types (Installation.Business.DeviceType ids) the gateway stand-in reports.
-- hanType 1 = Z-Wave; securedDevice is a SecurityLevel value. The receiver is an S2 device (High, its key
-- asked on a secured gateway); on a gateway without a DSK it joins as its S0 variant (2.sql).
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (1, 'Gateway', 'Gateway', 1, 0, 0, 1, 1, 1);
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (7, 'Receiver', 'Heating and hot water controller', 2, 1, 0, 7, 2, 4);
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (8, 'Thermostat', 'Room thermostat', 1, 1, 1, 8, 8, 2);
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (6, 'Temperature and humidity sensor', 'Temperature and humidity sensor', 1, 1, 1, 6, 6, 2);
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (5, 'Smart plug', 'Smart plug for an appliance', 1, 1, 0, 5, 5, 2);
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (16, 'Smart plug', 'Smart plug with power metering', 1, 1, 0, 16, 16, 2);
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (15, 'CO sensor', 'Carbon monoxide sensor', 1, 1, 1, 15, 15, 2);
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (17, 'Smoke sensor', 'Smoke sensor', 1, 1, 1, 17, 17, 2);
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (18, 'Flood sensor', 'Flood sensor', 1, 1, 1, 18, 18, 2);

-- BB device configurations per physical device: bbDeviceType is the BBDeviceType (what CreateBBDevice
-- is sent) of the BB device each channel or reading becomes.
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (7, 7, 'Heating', 1, 1, 4);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (7, 7, 'Hot water', 2, 2, 6);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (6, 6, 'Temperature', 1, 1, 7);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (6, 6, 'Humidity', 2, 2, 8);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (5, 5, 'Appliance', 1, 1, 3);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (15, 15, 'CO sensor', 1, 1, 2);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (17, 17, 'Smoke sensor', 1, 1, 2);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (18, 18, 'Flood sensor', 1, 1, 2);
