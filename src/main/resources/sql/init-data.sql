-- Data the program expects at its start (run after Hibernate has created the tables; each row only once):
-- the administrator (password "admin", SHA-256), the default area, the default department, the 24-hour time segment and the
-- automatic and 26-bit Wiegand formats, the master access level (initCode INIT_CODE_LEVEL_MASTER, the default level of the app),
-- the default alarm sound (media file 1) of alarm events.
insert into auth_user (id, username, password, name, is_superuser, status) select 1, 'admin', '8c6976e5b5410415bde908bd4dee15dfb167a9c873fc4bb8a81f6f2ab448a918', 'Administrator', true, true where not exists (select 1 from auth_user where id = 1);
insert into base_area (id, code, name) select 1, '1', 'Area Name' where not exists (select 1 from base_area where id = 1);
insert into pers_department (id, code, name) select 1, '1', 'Department Name' where not exists (select 1 from pers_department where id = 1);
insert into acc_timeseg (id, name, sunday, monday, tuesday, wednesday, thursday, friday, saturday, holiday_type1, holiday_type2, holiday_type3) select 1, '24-Hour Accessible', '00:00-23:59;00:00-00:00;00:00-00:00', '00:00-23:59;00:00-00:00;00:00-00:00', '00:00-23:59;00:00-00:00;00:00-00:00', '00:00-23:59;00:00-00:00;00:00-00:00', '00:00-23:59;00:00-00:00;00:00-00:00', '00:00-23:59;00:00-00:00;00:00-00:00', '00:00-23:59;00:00-00:00;00:00-00:00', '00:00-23:59;00:00-00:00;00:00-00:00', '00:00-23:59;00:00-00:00;00:00-00:00', '00:00-23:59;00:00-00:00;00:00-00:00' where not exists (select 1 from acc_timeseg where id = 1);
insert into pers_wiegandfmt (id, name, wiegand_count, is_default_fmt) select 1, 'Auto', 0, true where not exists (select 1 from pers_wiegandfmt where id = 1);
insert into pers_wiegandfmt (id, name, wiegand_count, site_code, card_fmt, parity_fmt, is_default_fmt) select 2, 'Wiegand 26', 26, '', 'pccccccccccccccccccccccccp', 'eeeeeeeeeeeeeooooooooooooo', false where not exists (select 1 from pers_wiegandfmt where id = 2);
insert into acc_level (id, name, init_code, timeseg_id, area_id) select 1, 'Master Level', 'INIT_CODE_LEVEL_MASTER', 1, 1 where not exists (select 1 from acc_level where id = 1 or init_code = 'INIT_CODE_LEVEL_MASTER');
insert into base_media_file (id, name, path, suffix, file_size) select 1, 'alarm', 'upload/media/alarm.wav', 'wav', 0 where not exists (select 1 from base_media_file where id = 1);
select setval('hibernate_sequence', 100) where (select last_value from hibernate_sequence) < 100;
