-- Sample schedule for the content stand-in server (see README.md, "Stand-ins"): run on the app's schema.
INSERT INTO Venues (_id, title, subtitle, gps_latitude, gps_longitude, pin_color, can_associate_shows, sort_order, tags) VALUES (1, 'Main Stage', 'Park, north side', 48.0, 7.0, '#c03020', 1, 1, '');
INSERT INTO Venues (_id, title, subtitle, gps_latitude, gps_longitude, pin_color, can_associate_shows, sort_order, tags) VALUES (2, 'Tent', 'Park, south side', 47.99, 7.0, '#2050c0', 1, 2, '');
INSERT INTO Tags (_id, external_id, object_type, title, color) VALUES (1, 1, 2, 'Rock', '#c03020');
INSERT INTO Tags (_id, external_id, object_type, title, color) VALUES (2, 2, 2, 'Electro', '#2050c0');
INSERT INTO Artists (_id, title, subtitle, description, country, style, photo_suffix, tags, sort_order, discoverable) VALUES (1, 'The Sample Band', 'Rock', 'A band of the sample data.', 'FR', 'Rock', 'a1', '1', 1, 1);
INSERT INTO Artists (_id, title, subtitle, description, country, style, photo_suffix, tags, sort_order, discoverable) VALUES (2, 'Test Pattern', 'Electro', 'A duo of the sample data.', 'DE', 'Electro', 'a2', '2', 2, 1);
INSERT INTO Events (_id, title, subtitle, description, photo_suffix, tags, sort_order, discoverable) VALUES (1, 'Opening Parade', 'Through the park', 'The parade that opens the event.', 'e1', '', 1, 1);
INSERT INTO ArtistsTags (object_id, tag_id) VALUES (1, 1);
INSERT INTO ArtistsTags (object_id, tag_id) VALUES (2, 2);
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, sort_order, tags) VALUES (1, 0, 1, 1, '2018-07-19', '2018-07-19', '18:00', '2018-07-19', '19:00', 1, '');
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, sort_order, tags) VALUES (2, 2, 1, 1, '2018-07-19', '2018-07-19', '20:00', '2018-07-19', '21:30', 2, '1');
INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, date_end, time_end, sort_order, tags) VALUES (3, 2, 2, 2, '2018-07-19', '2018-07-19', '22:00', '2018-07-20', '00:30', 3, '2');
INSERT INTO Performances (_id, artist_id, show_id, date_start, time_start, date_end, time_end) VALUES (1, 1, 2, '2018-07-19', '20:00', '2018-07-19', '21:30');
INSERT INTO Performances (_id, artist_id, show_id, date_start, time_start, date_end, time_end) VALUES (2, 2, 3, '2018-07-19', '22:00', '2018-07-20', '00:30');
INSERT INTO AppConfiguration (config_key, value) VALUES ('maps', '1');
INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES ('2018-01-01', 'whatson');
