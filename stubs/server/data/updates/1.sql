INSERT INTO category (name) VALUES ('Stories');
INSERT INTO album (name, cat_id) VALUES ('Short Stories', (SELECT _id FROM category WHERE name = 'Stories'));
INSERT INTO track (name, album_id, url, favourite, downloaded) VALUES ('The Lantern', (SELECT _id FROM album WHERE name = 'Short Stories'), 'https://media.example/audios/19.mp3', 0, 0);
INSERT INTO upgrade (last_update) VALUES (1)
