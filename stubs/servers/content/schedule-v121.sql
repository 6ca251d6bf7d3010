-- Sample schedule for the content stand-in server (see README.md, "Stand-ins"): run on the app's schema.
-- The event is on the day the server builds the database, so that the start shows it on.
INSERT INTO Venues (_id, title, subtitle, gps_latitude, gps_longitude, pin_color, can_associate_shows, sort_order, tags) VALUES (1, 'Main Stage', 'Park, north side', 48.0, 7.0, '#c03020', 1, 1, '');
INSERT INTO Venues (_id, title, subtitle, gps_latitude, gps_longitude, pin_color, can_associate_shows, sort_order, tags) VALUES (2, 'Tent', 'Park, south side', 47.99, 7.0, '#2050c0', 1, 2, '');
INSERT INTO Tags (_id, external_id, object_type, title, color) VALUES (1, 1, 2, 'Rock', '#c03020');
INSERT INTO Tags (_id, external_id, object_type, title, color) VALUES (2, 2, 2, 'Electro', '#2050c0');
INSERT INTO Artists (_id, title, subtitle, description, country, style, photo_suffix, tags, sort_order, discoverable) VALUES (1, 'The Sample Band', 'Rock', 'A band of the sample data.', 'FR', 'Rock', 'a1', '1', 1, 1);
INSERT INTO Artists (_id, title, subtitle, description, country, style, photo_suffix, tags, sort_order, discoverable) VALUES (2, 'Test Pattern', 'Electro', 'A duo of the sample data.', 'DE', 'Electro', 'a2', '2', 2, 1);
INSERT INTO Events (_id, title, subtitle, description, photo_suffix, tags, sort_order, discoverable) VALUES (1, 'Opening Parade', 'Through the park', 'The parade that opens the event.', 'e1', '', 1, 1);
INSERT INTO ArtistsTags (object_id, tag_id) VALUES (1, 1);
INSERT INTO ArtistsTags (object_id, tag_id) VALUES (2, 2);
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, sort_order, tags) VALUES (1, 0, 1, 1, date('now', 'localtime'), date('now', 'localtime'), '00:00:00', date('now', 'localtime'), '23:59:00', 1, '');
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, sort_order, tags) VALUES (2, 2, 1, 1, date('now', 'localtime'), date('now', 'localtime'), '20:00:00', date('now', 'localtime'), '21:30:00', 2, '1');
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, sort_order, tags) VALUES (3, 2, 2, 2, date('now', 'localtime'), date('now', 'localtime'), '22:00:00', date('now', 'localtime', '+1 day'), '00:30:00', 3, '2');
INSERT INTO Performances (_id, artist_id, show_id, date_start, time_start, date_end, time_end) VALUES (1, 1, 2, date('now', 'localtime'), '20:00:00', date('now', 'localtime'), '21:30:00');
INSERT INTO Performances (_id, artist_id, show_id, date_start, time_start, date_end, time_end) VALUES (2, 2, 3, date('now', 'localtime'), '22:00:00', date('now', 'localtime', '+1 day'), '00:30:00');
INSERT INTO AppConfiguration (config_key, value) VALUES ('maps', '1');
INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES ('2018-01-01', 'whatson');
