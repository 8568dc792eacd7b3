-- Installation master data (kits, templates, their actions and inputs, devices) that the installation
-- screens read and nothing in the code writes. Runs once, after the tables exist. Row ids (_id) equal
-- the key ids, since the model-typed columns (kitId, actionId, templateId, inputId, templateActionMapId)
-- hold the referenced row's _id.

-- Kits: 1 small, 2 with an expansion pack, 100 advanced setup.
INSERT INTO installationKits (_id, kitId, "desc") VALUES (1, 1, 'Heating kit');
INSERT INTO installationKits (_id, kitId, "desc") VALUES (2, 2, 'Heating kit with expansion pack');
INSERT INTO installationKits (_id, kitId, "desc") VALUES (100, 100, 'Advanced setup');

INSERT INTO templateMst (_id, templateId, name, kitId, "desc") VALUES (1, 1, 'Small system', 1, 'Thermostat and receiver');
INSERT INTO templateMst (_id, templateId, name, kitId, "desc") VALUES (2, 2, 'Medium system', 2, 'Thermostat and receiver, expansion pack');
INSERT INTO templateMst (_id, templateId, name, kitId, "desc") VALUES (3, 3, 'Large system', 2, 'Thermostat, receiver and sensor, expansion pack');
INSERT INTO kitTemplatesMap (mapId, kitId, templateId) VALUES (1, 1, 1);
INSERT INTO kitTemplatesMap (mapId, kitId, templateId) VALUES (2, 2, 2);
INSERT INTO kitTemplatesMap (mapId, kitId, templateId) VALUES (3, 2, 3);

-- Actions the engine implements (InstallationActivity.getFragment / getActionWithoutUI); actionType 1 = has a screen.
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (4, 4, 'Add device', 'Include a device', 60, 1, 1);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (5, 5, 'Device details', 'Name, location and areas', 0, 1, 0);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (6, 6, 'Prepare for device', 'Prepare the device', 0, 0, 1);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (7, 7, 'Ready to add device', 'Device security key', 0, 1, 0);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (8, 8, 'Create devices', 'Choose the devices to create', 0, 1, 1);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (13, 13, 'Skip', 'Nothing to do', 0, 0, 0);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (16, 16, 'Create device', 'Create a logical device', 0, 0, 1);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (17, 17, 'Expansion pack', 'Install the expansion pack', 0, 0, 0);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (18, 18, 'Expansion devices', 'Choose a device type', 0, 1, 0);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (19, 19, 'Expansion exit', 'Another pack or finish', 0, 1, 0);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (20, 20, 'Connected to device', 'Device connected', 0, 1, 0);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (21, 21, 'Get ready to add device', 'Sensor locations', 0, 1, 0);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (22, 22, 'Fuel type', 'Boiler fuel', 0, 1, 0);
INSERT INTO actionMst (_id, actionId, actionName, description, timeout, actionType, isAsync) VALUES (23, 23, 'Expansion sub devices', 'Choose a device', 0, 1, 0);

-- Inputs (inputType 0 Integer, 1 String); _id = inputId.
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (1, 1, 0, 'physicalDeviceUId', 4);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (2, 2, 0, 'deviceSequence', 4);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (3, 3, 0, 'channelInfo', 5);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (4, 4, 0, 'configurationId', 6);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (5, 5, 0, 'physicalDeviceUId_1', 16);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (6, 6, 0, 'deviceSequence_1', 16);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (7, 7, 0, 'configurationId_1', 16);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (8, 8, 0, 'physicalDeviceUId_2', 16);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (9, 9, 0, 'deviceSequence_2', 16);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (10, 10, 0, 'configurationId_2', 16);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (11, 11, 0, 'createBBDeviceId', 16);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (12, 12, 0, 'bbDeviceType', 16);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (13, 13, 0, 'isHeatingOnly', 16);
INSERT INTO actionInput (_id, inputId, inputType, parameter, actionId) VALUES (14, 14, 0, 'physicalDeviceUId', 22);
-- Actions 5, 6, 7 and 21 read the device and its sequence too.
INSERT INTO actionInputMap (actionId, inputId) VALUES (4, 1);
INSERT INTO actionInputMap (actionId, inputId) VALUES (4, 2);
INSERT INTO actionInputMap (actionId, inputId) VALUES (5, 1);
INSERT INTO actionInputMap (actionId, inputId) VALUES (5, 2);
INSERT INTO actionInputMap (actionId, inputId) VALUES (5, 3);
INSERT INTO actionInputMap (actionId, inputId) VALUES (6, 1);
INSERT INTO actionInputMap (actionId, inputId) VALUES (6, 2);
INSERT INTO actionInputMap (actionId, inputId) VALUES (6, 4);
INSERT INTO actionInputMap (actionId, inputId) VALUES (7, 1);
INSERT INTO actionInputMap (actionId, inputId) VALUES (7, 2);
INSERT INTO actionInputMap (actionId, inputId) VALUES (21, 1);
INSERT INTO actionInputMap (actionId, inputId) VALUES (21, 2);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 5);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 6);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 7);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 8);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 9);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 10);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 11);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 12);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 13);
INSERT INTO actionInputMap (actionId, inputId) VALUES (22, 14);

-- Template steps: templateActionMapId = templateId * 100 + sequenceId (the _id too).
-- Receiver (intelligent relay, UID 7) then thermostat (set point device, UID 8), each: security key,
-- add, details, prepare; then the heating device (relay channel 1 + thermostat), the hot water device
-- (relay channel 2; skipped for heating only), the fuel type, and the expansion pack where the kit has one.
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (101, 101, 1, 7, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (102, 102, 2, 4, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (103, 103, 3, 5, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (104, 104, 4, 6, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (105, 105, 5, 7, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (106, 106, 6, 4, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (107, 107, 7, 5, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (108, 108, 8, 6, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (109, 109, 9, 16, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (110, 110, 10, 16, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (111, 111, 11, 22, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (112, 112, 12, 17, 1);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (201, 201, 1, 7, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (202, 202, 2, 4, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (203, 203, 3, 5, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (204, 204, 4, 6, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (205, 205, 5, 7, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (206, 206, 6, 4, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (207, 207, 7, 5, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (208, 208, 8, 6, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (209, 209, 9, 16, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (210, 210, 10, 16, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (211, 211, 11, 22, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (212, 212, 12, 17, 2);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (301, 301, 1, 7, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (302, 302, 2, 4, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (303, 303, 3, 5, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (304, 304, 4, 6, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (305, 305, 5, 7, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (306, 306, 6, 4, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (307, 307, 7, 5, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (308, 308, 8, 6, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (309, 309, 9, 16, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (310, 310, 10, 16, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (311, 311, 11, 21, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (312, 312, 12, 7, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (313, 313, 13, 4, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (314, 314, 14, 5, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (315, 315, 15, 22, 3);
INSERT INTO templateActionMap (_id, templateActionMapId, sequenceId, actionId, templateId) VALUES (316, 316, 16, 17, 3);

-- Input values per template step.
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 101);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 101);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 102);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 102);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 103);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 103);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (3, '1', 103);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 104);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 104);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (4, '1', 104);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 105);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 105);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 106);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 106);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 107);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 107);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (3, '0', 107);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 108);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 108);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (4, '1', 108);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (5, '7', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (6, '1', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (7, '1', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (8, '8', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (9, '1', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (10, '1', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (11, '4', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (12, '4', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (13, '0', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (5, '7', 110);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (6, '1', 110);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (7, '2', 110);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (11, '6', 110);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (12, '6', 110);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (13, '1', 110);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (14, '7', 111);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 201);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 201);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 202);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 202);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 203);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 203);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (3, '1', 203);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 204);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 204);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (4, '1', 204);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 205);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 205);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 206);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 206);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 207);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 207);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (3, '0', 207);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 208);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 208);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (4, '1', 208);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (5, '7', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (6, '1', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (7, '1', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (8, '8', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (9, '1', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (10, '1', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (11, '4', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (12, '4', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (13, '0', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (5, '7', 210);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (6, '1', 210);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (7, '2', 210);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (11, '6', 210);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (12, '6', 210);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (13, '1', 210);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (14, '7', 211);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 301);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 301);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 302);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 302);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 303);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 303);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (3, '1', 303);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '7', 304);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 304);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (4, '1', 304);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 305);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 305);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 306);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 306);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 307);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 307);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (3, '0', 307);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '8', 308);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 308);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (4, '1', 308);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (5, '7', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (6, '1', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (7, '1', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (8, '8', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (9, '1', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (10, '1', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (11, '4', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (12, '4', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (13, '0', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (5, '7', 310);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (6, '1', 310);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (7, '2', 310);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (11, '6', 310);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (12, '6', 310);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (13, '1', 310);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '6', 311);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 311);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '6', 312);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 312);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '6', 313);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 313);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (1, '6', 314);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '1', 314);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (3, '0', 314);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (14, '7', 315);
INSERT INTO actionInputMap (actionId, inputId) VALUES (16, 2);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '0', 109);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '0', 110);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '0', 209);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '0', 210);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '0', 309);
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (2, '0', 310);

-- Devices (physicalDeviceUId as DeviceType; typeId groups a device with its variants under the base
-- device's UID, 7 receiver, 8 thermostat, 6 sensor, as the expansion pack names a device type by that
-- UID); securedDevice as SecurityLevel (2 No, 3 Low, 4 High); hanType 1 Z-Wave.
-- The receiver (7), thermostat (8) and sensor (6) themselves are in 1.sql; these are their S0 variants.
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (7, 'Intelligent Relay', 'Boiler receiver', 2, 1, 0, 2, 2, 3);
INSERT INTO deviceMst (typeId, name, "desc", noOfChannels, hanType, sleepyDevice, physicalDeviceUId, unSecuredUId, securedDevice) VALUES (8, 'Thermostat', 'Room thermostat', 1, 1, 1, 3, 3, 3);
-- Logical device configurations (bbDeviceType as BBDeviceType: 4 Thermostat, 6 HotWater) of the thermostat
-- and the S0 variants, beside 1.sql's receiver and sensor.
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (8, 8, 'Thermostat', 1, 1, 4);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (3, 8, 'Thermostat', 1, 1, 4);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (2, 7, 'Heating', 1, 1, 4);
INSERT INTO deviceConfigMst (deviceUId, typeId, name, configurationId, configIndex, bbDeviceType) VALUES (2, 7, 'Hot Water', 2, 2, 6);

INSERT INTO deviceLocationType (locTypeId, locTypeName, locTypeDesc) VALUES (1, 'Living room', 'Living room');
INSERT INTO deviceLocationType (locTypeId, locTypeName, locTypeDesc) VALUES (2, 'Kitchen', 'Kitchen');
INSERT INTO deviceLocationType (locTypeId, locTypeName, locTypeDesc) VALUES (3, 'Hall', 'Hall');
INSERT INTO deviceLocationType (locTypeId, locTypeName, locTypeDesc) VALUES (4, 'Bedroom', 'Bedroom');
INSERT INTO deviceLocationType (locTypeId, locTypeName, locTypeDesc) VALUES (5, 'Boiler cupboard', 'Boiler cupboard');

INSERT INTO ApplianceMst (ApplianceTypeId, ApplianceName, ApplianceDesc) VALUES (1, 'Lamp', 'Lamp');
INSERT INTO ApplianceMst (ApplianceTypeId, ApplianceName, ApplianceDesc) VALUES (2, 'Heater', 'Heater');

-- Expansion pack: device types offered, the steps per chosen type, and which types follow which step
-- of a kit template (its expansion step).
INSERT INTO expansionKitDevices (deviceName, isAssociationRequired, typeId) VALUES ('Thermostat', 1, 8);
INSERT INTO expansionKitDevices (deviceName, isAssociationRequired, typeId) VALUES ('Temperature sensor', 0, 6);
INSERT INTO ExpansionKitTemplateMap (DeviceType, TemplateActionMapID) VALUES (8, 212);
INSERT INTO ExpansionKitTemplateMap (DeviceType, TemplateActionMapID) VALUES (6, 212);
INSERT INTO ExpansionKitTemplateMap (DeviceType, TemplateActionMapID) VALUES (8, 316);
INSERT INTO expansionPackTemplate (sequenceId, actionId, templateActionMapId) VALUES (1, 18, 901);
INSERT INTO expansionPackTemplate (sequenceId, actionId, templateActionMapId) VALUES (2, 23, 902);
INSERT INTO expansionPackTemplate (sequenceId, actionId, templateActionMapId) VALUES (3, 4, 903);
INSERT INTO expansionPackTemplate (sequenceId, actionId, templateActionMapId) VALUES (4, 5, 904);
INSERT INTO expansionPackTemplate (sequenceId, actionId, templateActionMapId) VALUES (5, 6, 905);
INSERT INTO expansionPackTemplate (sequenceId, actionId, templateActionMapId) VALUES (6, 8, 906);
INSERT INTO expansionPackTemplate (sequenceId, actionId, templateActionMapId) VALUES (7, 19, 907);
-- The pack's device is prepared with its first configuration.
INSERT INTO actionInputValues (inputId, value, templateActionMapId) VALUES (4, '1', 905);

INSERT INTO timeZone (timeZoneId) VALUES ('Europe/London');
INSERT INTO timeZone (timeZoneId) VALUES ('Europe/Dublin');
INSERT INTO timeZone (timeZoneId) VALUES ('Europe/Paris');
INSERT INTO timeZone (timeZoneId) VALUES ('Europe/Berlin');
INSERT INTO timeZone (timeZoneId) VALUES ('America/New_York');
INSERT INTO timeZone (timeZoneId) VALUES ('Asia/Kolkata');
