-- Schema of the small working replacement of the company's back-end databases, for running and
-- testing the app here (loaded into Debian's MariaDB by stubs/db/mariadb.sh). The tables and
-- columns are those that the app's own SQL names (plans/Plans.java, online/RM_OnlineSystem.java,
-- online/queries/ShortcutOnlineQueries.java, queryDB/, plans/default_values/ControlFields.java,
-- debug/RasDebug.java); the app's SQL stays as it is and this schema is made to fit it.
-- The server runs with lower_case_table_names=1, so `ras_DataControlDefault` and
-- `ras_dataControlDefault` name one table. Loading this file drops and recreates every database.

DROP DATABASE IF EXISTS ricore_campo;
DROP DATABASE IF EXISTS racore_campo;
DROP DATABASE IF EXISTS ricore_lab2;
DROP DATABASE IF EXISTS riglobal;
DROP DATABASE IF EXISTS rmstub;

-- The account's data: plans, locations, the account's devices (objects), plan default values.
CREATE DATABASE ricore_campo CHARACTER SET utf8mb4;

CREATE TABLE ricore_campo.securityobjecttable (
  ObjectName VARCHAR(64) PRIMARY KEY,
  IdenCode2 VARCHAR(32),
  IMEICode VARCHAR(64),
  activation CHAR(1) DEFAULT '1'
);

CREATE TABLE ricore_campo.location (
  CODE VARCHAR(32) PRIMARY KEY,
  Name VARCHAR(128),
  Location VARCHAR(128),
  Category VARCHAR(16),
  latitude DOUBLE,
  longitude DOUBLE,
  District VARCHAR(64),
  County VARCHAR(64),
  StateProvince VARCHAR(64)
);

CREATE TABLE ricore_campo.vehicleplan (
  idPlan INT PRIMARY KEY,
  vehicle VARCHAR(64),
  date DATE
);

-- LocationName is "<location name>:<location CODE>".
CREATE TABLE ricore_campo.vehicleplandetailed (
  idPlanDetail INT PRIMARY KEY,
  fkVehiclePlan INT,
  LocationName VARCHAR(160),
  sequence INT
);

-- executedTime/executedComment and onMyWayTime are set by Plans/update_plan/1 and /2.
CREATE TABLE ricore_campo.planExtendedDetails (
  id INT AUTO_INCREMENT PRIMARY KEY,
  fkVehiclePlanDetailed INT,
  arrivalTimeWindow TIME,
  lastTimeWindow TIME,
  description VARCHAR(255),
  deleteTime DATETIME NULL,
  executedTime DATETIME NULL,
  executedComment VARCHAR(255) NULL,
  onMyWayTime DATETIME NULL
);

-- Every plan update the web service received (Plans/update_plan/<status>/...).
CREATE TABLE ricore_campo.ras_planUpdate (
  id INT AUTO_INCREMENT PRIMARY KEY,
  received TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  idPlanDetail INT,
  status INT,
  date VARCHAR(32),
  comment VARCHAR(255)
);

-- Default values of a plan's controls. Plans.java reads the columns of dr.* by position: the
-- first one, then userId (column 16 of the whole row), then locationCode, then one column per
-- control named "u<control idBd>" ("u" = updatable).
CREATE TABLE ricore_campo.ras_DataControlDefault (
  id INT AUTO_INCREMENT PRIMARY KEY,
  userId VARCHAR(64),
  locationCode VARCHAR(32),
  u11 VARCHAR(255),
  u12 VARCHAR(255)
);

CREATE TABLE ricore_campo.ras_log_dataControlDefault (
  id INT AUTO_INCREMENT PRIMARY KEY,
  userId VARCHAR(64),
  locationCode VARCHAR(32),
  insert_database DATETIME,
  modified VARCHAR(32),
  controlid INT,
  oldData VARCHAR(255),
  newData VARCHAR(255)
);

-- Autocomplete lists served by RasData/getData (idData = the control's <dataId>).
CREATE TABLE ricore_campo.ras_autocompleteData (
  id INT AUTO_INCREMENT PRIMARY KEY,
  idData VARCHAR(32),
  dataKey VARCHAR(255)
);

-- The account's queries (menu "query"): QUERY text with parameter codes (PIMEI, PLATITUDE,
-- PLONGITUDE, PSETS, PTEXT, ...) listed comma-separated in options; RICORE/RACORE name the
-- account's databases.
CREATE DATABASE racore_campo CHARACTER SET utf8mb4;

CREATE TABLE racore_campo.query (
  id INT PRIMARY KEY,
  configurationProfileid INT,
  name VARCHAR(64),
  query TEXT,
  options VARCHAR(255),
  description VARCHAR(255)
);

CREATE TABLE racore_campo.querySet (
  id INT AUTO_INCREMENT PRIMARY KEY,
  fk_idConfigurationProfile INT,
  fk_idQuery INT,
  setdata VARCHAR(255)
);

-- The registry of devices and their configuration profiles.
CREATE DATABASE ricore_lab2 CHARACTER SET utf8mb4;

CREATE TABLE ricore_lab2.securityobjecttable (
  ObjectName VARCHAR(64) PRIMARY KEY,
  IMEICode VARCHAR(64),
  activation CHAR(1) DEFAULT '1'
);

CREATE TABLE ricore_lab2.ras_configurationprofile (
  id INT PRIMARY KEY,
  objectName VARCHAR(64)
);

-- Remote debug: the flags a device reads (CallRasDebug, RasDebug/get_rasdebug_flag) and the rows
-- it uploads (rasdebug_0). A flag row with imei '' holds for every device of its ricore.
CREATE DATABASE riglobal CHARACTER SET utf8mb4;

CREATE TABLE riglobal.rasdebug_flag (
  id INT AUTO_INCREMENT PRIMARY KEY,
  date DATETIME DEFAULT CURRENT_TIMESTAMP,
  imei VARCHAR(64) DEFAULT '',
  ricore VARCHAR(64),
  parameters VARCHAR(255) DEFAULT '',
  counter INT DEFAULT 1,
  flag_status INT,
  max_tuples INT DEFAULT 100
);

CREATE TABLE riglobal.rasdebug_0 (
  id INT AUTO_INCREMENT PRIMARY KEY,
  date TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  dump LONGTEXT,
  status_sqlite VARCHAR(16),
  imei VARCHAR(64),
  ricore VARCHAR(64),
  eventcode VARCHAR(64),
  ras_version VARCHAR(64),
  phone_os_version VARCHAR(64),
  comment VARCHAR(255)
);

-- Latest app version per platform (RasDebug/get_new_version/<platform>).
CREATE TABLE riglobal.app_version (
  platform VARCHAR(32) PRIMARY KEY,
  version INT,
  comments_news VARCHAR(255)
);

DELIMITER //
-- Returns the newest flag for the device (its own row first, else the row for every device of
-- the ricore) and uses up one of its counter.
CREATE PROCEDURE riglobal.CallRasDebug(IN pImei VARCHAR(64), IN pRicore VARCHAR(64))
BEGIN
  DECLARE vId INT DEFAULT NULL;
  SELECT id INTO vId FROM riglobal.rasdebug_flag
    WHERE ricore = pRicore AND (imei = pImei OR imei = '')
    ORDER BY imei = pImei DESC, id DESC LIMIT 1;
  SELECT id, date, parameters, counter, flag_status, max_tuples FROM riglobal.rasdebug_flag WHERE id = vId;
  UPDATE riglobal.rasdebug_flag SET counter = counter - 1 WHERE id = vId AND counter > 0;
END //
DELIMITER ;

-- What the stub server received: every pack (data socket or RasServer/receivePackData), the
-- numeric values of the route points in them (origin = speed, altitude, accuracy, battery,
-- satellites), and the uploaded files (saved under target/stubs-data/uploads/).
CREATE DATABASE rmstub CHARACTER SET utf8mb4;

CREATE TABLE rmstub.pack (
  id INT AUTO_INCREMENT PRIMARY KEY,
  received TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  source VARCHAR(16),
  imei VARCHAR(64),
  uids VARCHAR(255),
  line MEDIUMTEXT
);

CREATE TABLE rmstub.plot_value (
  id INT AUTO_INCREMENT PRIMARY KEY,
  pack_id INT NULL,
  pk VARCHAR(16),
  dt VARCHAR(32),
  ricore VARCHAR(64),
  imei VARCHAR(64),
  objectName VARCHAR(64),
  origin VARCHAR(32),
  value DOUBLE
);

CREATE TABLE rmstub.upload (
  id INT AUTO_INCREMENT PRIMARY KEY,
  received TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
  kind VARCHAR(16),
  name VARCHAR(255),
  size INT,
  path VARCHAR(512)
);
