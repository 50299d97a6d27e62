-- Seed data of the small working replacement of the company's back-end databases, for running
-- and testing the app here (loaded after stubs/db/schema.sql by stubs/db/mariadb.sh). Account
-- ricoreName "campo"; user tecnico (stubs/users.txt) drives object Camion-01. A device's IMEICode
-- is written by the stub web service / login socket when the device logs in.

INSERT INTO ricore_campo.securityobjecttable (ObjectName, IdenCode2, IMEICode, activation) VALUES
  ('Camion-01', 'C01', NULL, '1'),
  ('Camion-02', 'C02', NULL, '1');

INSERT INTO ricore_campo.location (CODE, Name, Location, Category, latitude, longitude, District, County, StateProvince) VALUES
  ('L001', 'Bodega Central', 'Bodega Central', 'Real', 9.932500, -84.079600, 'Carmen', 'Central', 'San Jose'),
  ('L002', 'Cliente Norte', 'Cliente Norte', 'Real', 9.998100, -84.116900, 'Heredia', 'Central', 'Heredia'),
  ('L003', 'Cliente Sur', 'Cliente Sur', 'Real', 9.864400, -83.919400, 'Oriental', 'Central', 'Cartago'),
  ('L004', 'Taller Oeste', 'Taller Oeste', 'Real', 9.933300, -84.188000, 'Santa Ana', 'Santa Ana', 'San Jose'),
  ('L005', 'Punto retirado', 'Punto XTD retirado', 'Real', 9.900000, -84.000000, 'Zapote', 'Central', 'San Jose');

-- Plans of Camion-01: one yesterday, one today (two stops open, one done), one tomorrow; the stop
-- at L005 is left out by the plans query (Location like '%XTD%').
INSERT INTO ricore_campo.vehicleplan (idPlan, vehicle, date) VALUES
  (1, 'Camion-01', CURDATE() - INTERVAL 1 DAY),
  (2, 'Camion-01', CURDATE()),
  (3, 'Camion-01', CURDATE() + INTERVAL 1 DAY),
  (4, 'Camion-02', CURDATE());

INSERT INTO ricore_campo.vehicleplandetailed (idPlanDetail, fkVehiclePlan, LocationName, sequence) VALUES
  (11, 1, 'Bodega Central:L001', 1),
  (21, 2, 'Cliente Norte:L002', 1),
  (22, 2, 'Cliente Sur:L003', 2),
  (23, 2, 'Bodega Central:L001', 3),
  (24, 2, 'Punto retirado:L005', 4),
  (31, 3, 'Taller Oeste:L004', 1),
  (41, 4, 'Cliente Sur:L003', 1);

INSERT INTO ricore_campo.planExtendedDetails (fkVehiclePlanDetailed, arrivalTimeWindow, lastTimeWindow, description, deleteTime, executedTime) VALUES
  (11, '14:00:00', '16:00:00', 'Retirar repuestos', NULL, NULL),
  (21, '08:00:00', '10:00:00', 'Entrega de pedido 1001', NULL, NULL),
  (22, '13:00:00', '15:00:00', 'Revision de bomba', NULL, NULL),
  (23, '07:00:00', '07:30:00', 'Carga de camion', NULL, NOW()),
  (24, '16:00:00', '17:00:00', 'Punto dado de baja', NULL, NULL),
  (31, '09:00:00', '11:00:00', 'Mantenimiento preventivo', NULL, NULL),
  (41, '10:00:00', '12:00:00', 'Entrega de pedido 1002', NULL, NULL);

INSERT INTO ricore_campo.ras_DataControlDefault (userId, locationCode, u11, u12) VALUES
  ('', 'L002', 'Juan Perez', '2'),
  ('', 'L003', 'Maria Solis', '1');

INSERT INTO ricore_campo.ras_autocompleteData (idData, dataKey) VALUES
  ('1', 'Bomba A - 17'), ('1', 'Bomba B - 22'), ('1', 'Valvula C - 05'), ('1', 'Medidor D - 31'),
  ('2', 'Cliente Norte'), ('2', 'Cliente Sur'), ('2', 'Bodega Central'), ('2', 'Taller Oeste');

-- Two queries of configuration profile 1 (Camion-01), with parameters.
INSERT INTO racore_campo.query (id, configurationProfileid, name, query, options, description) VALUES
  (1, 1, 'Mis planes',
   'select vp.idPlan AS PLAN, DATE_FORMAT(vp.date,''%d-%m-%Y'') AS FECHA, vpd.LocationName AS LUGAR, lo.latitude AS LATITUDE, lo.longitude AS LONGITUDE from RICORE.vehicleplan vp, RICORE.vehicleplandetailed vpd, RICORE.location lo, RICORE.securityobjecttable so where vp.idPlan = vpd.fkVehiclePlan and lo.CODE = MID(vpd.LocationName, POSITION('':'' IN vpd.LocationName)+1, 100) and lo.Category = ''PSETS'' and vp.vehicle = so.ObjectName and so.IMEICode = ''PIMEI'' order by vp.date, vpd.sequence',
   'PIMEI,PSETS', 'Paradas planeadas del equipo'),
  (2, 1, 'Lugares cercanos',
   'select Code AS CODIGO, Name AS NOMBRE, District AS DISTRITO, Latitude AS LATITUDE, Longitude AS LONGITUDE from RICORE.location where Category = ''Real'' order by ABS(Latitude - ''PLATITUDE'') + ABS(Longitude - ''PLONGITUDE''), Code limit 5',
   'PLATITUDE,PLONGITUDE', 'Lugares mas cercanos a la ultima posicion');

INSERT INTO racore_campo.querySet (fk_idConfigurationProfile, fk_idQuery, setdata) VALUES
  (1, 1, 'Real'),
  (1, 2, '');

INSERT INTO ricore_lab2.securityobjecttable (ObjectName, IMEICode, activation) VALUES
  ('Camion-01', NULL, '1'),
  ('Camion-02', NULL, '1');

INSERT INTO ricore_lab2.ras_configurationprofile (id, objectName) VALUES
  (1, 'Camion-01'),
  (2, 'Camion-02');

-- Remote debug: every device of campo uploads its start/end-of-work rows (flag 1) three times.
INSERT INTO riglobal.rasdebug_flag (imei, ricore, parameters, counter, flag_status, max_tuples) VALUES
  ('', 'campo', '', 3, 1, 50);

INSERT INTO riglobal.rasdebug_0 (dump, status_sqlite, imei, ricore, eventcode, ras_version, phone_os_version, comment) VALUES
  ('seed', '0', '', 'campo', '0', '', '', 'fila de ejemplo');

INSERT INTO riglobal.app_version (platform, version, comments_news) VALUES
  ('Android', 1, 'Version inicial');

-- Values received earlier from Camion-02, so the plot control has something to show at once.
INSERT INTO rmstub.plot_value (pk, dt, ricore, imei, objectName, origin, value) VALUES
  ('1', '2026-01-05 08:00:00', 'campo', '', 'Camion-02', 'speed', 0),
  ('2', '2026-01-05 08:01:00', 'campo', '', 'Camion-02', 'speed', 32.5),
  ('3', '2026-01-05 08:02:00', 'campo', '', 'Camion-02', 'speed', 48.1),
  ('4', '2026-01-05 08:03:00', 'campo', '', 'Camion-02', 'speed', 41.7),
  ('5', '2026-01-05 08:04:00', 'campo', '', 'Camion-02', 'speed', 12.0),
  ('1', '2026-01-05 08:00:00', 'campo', '', 'Camion-02', 'battery', 91),
  ('5', '2026-01-05 08:04:00', 'campo', '', 'Camion-02', 'battery', 89);
