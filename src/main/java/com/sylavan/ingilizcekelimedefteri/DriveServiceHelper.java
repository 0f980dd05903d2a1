/*
 * Wraps a Drive service client so that each call to the app's private Drive storage runs on one
 * shared background thread and returns a Play Services Task. Files are plain text in one of two
 * layouts. The first is a single JSON array wrapping one string; the NameContentAndDescription
 * methods write it and readFileAsJSONArray reads it. The second is several JSON arrays, one per
 * line; the JsonArrayList methods write it and readFileAsJsonArrayList reads it. Creation and
 * queries both use DIRECTORY, so they work in the same app-data area. Any exception inside a call,
 * including the IOException thrown on a null result, fails the returned Task rather than reaching
 * the caller's thread.
 */
package com.sylavan.ingilizcekelimedefteri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class DriveServiceHelper {

    /**
     * Serves both as the parent of newly created files and as the space searched by the list
     * queries; changing it for one but not the other would leave created files outside what the
     * queries search.
     */
    public static String DIRECTORY = "appDataFolder";

    /**
     * A single worker thread runs requests one at a time in submission order, so a save submitted
     * before a read finishes before that read starts.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    private final Drive mDriveService;

    public DriveServiceHelper(Drive driveService) {
        mDriveService = driveService;
    }

    public Task<File> createFileWithNameContentAndDescription(final String fileName, final String fileDes, final String data) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList(DIRECTORY))
                    .setMimeType("text/plain")
                    .setName(fileName)
                    .setDescription(fileDes);
            // The string is wrapped in a one-element JSON array, so data "hello" is stored as
            // ["hello"], which readFileAsJSONArray unwraps with get(0).
            JSONArray array = new JSONArray();
            array.put(data);
            ByteArrayContent body = ByteArrayContent.fromString("text/plain", array.toString());

            // The fields list limits which metadata the returned File carries; any field not
            // named, such as starred here, comes back unset.
            File file = mDriveService.files().create(metadata, body)
                    .setFields("id, name, modifiedTime, createdTime, description")
                    .execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return file;
        });
    }

    /**
     * Creates a metadata-only file with no content body and no description, under the same
     * app-data parent.
     */
    public Task<File> createFile(final String fileName) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList(DIRECTORY))
                    .setMimeType("text/plain")
                    .setName(fileName);

            File file = mDriveService.files().create(metadata)
                    .setFields("id, name, modifiedTime, description")
                    .execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return file;
        });
    }

    public Task<File> createFileFromJsonArrayList(final String fileName, final String fileDes, final List<JSONArray> arrayList) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setParents(Collections.singletonList(DIRECTORY))
                    .setMimeType("text/plain")
                    .setName(fileName)
                    .setDescription(fileDes);
            // Each array becomes one line: the arrays [1] and ["a"] produce "[1]\n[\"a\"]\n",
            // which readFileAsJsonArrayList splits back apart with readLine; an empty list yields
            // empty content.
            StringBuilder data = new StringBuilder();
            for (JSONArray array : arrayList) {
                data.append(array.toString()).append("\n");
            }
            ByteArrayContent body = ByteArrayContent.fromString("text/plain", data.toString());
            File file = mDriveService.files().create(metadata, body)
                    .setFields("id, name, modifiedTime, createdTime, description, starred")
                    .execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return file;
        });
    }

    public Task<File> saveFileWithNameContentAndDescription(final String fileId, final String fileName, final String fileDes, final String data) {
        return Tasks.call(mExecutor, () -> {
            // Only the name and description are set, so the file keeps its parent and MIME type
            // while its content is replaced with the new one-element array.
            File metadata = new File()
                    .setName(fileName)
                    .setDescription(fileDes);
            JSONArray array = new JSONArray();
            array.put(data);
            ByteArrayContent body = ByteArrayContent.fromString("text/plain", array.toString());

            File file = mDriveService.files().update(fileId, metadata, body)
                    .setFields("id, name, modifiedTime, description, starred")
                    .execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return file;
        });
    }

    public Task<File> saveFileFromJsonArrayList(final String fileId, List<JSONArray> arrayList, String fileDes) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File();
            // An empty description leaves the stored one unchanged because the field is not sent;
            // the name is never touched, and a null fileDes fails the Task here.
            if (!fileDes.isEmpty())
                metadata.setDescription(fileDes);

            StringBuilder data = new StringBuilder();
            for (JSONArray array : arrayList) {
                data.append(array.toString()).append("\n");
            }
            ByteArrayContent body = ByteArrayContent.fromString("text/plain", data.toString());

            File file = mDriveService.files().update(fileId, metadata, body)
                    .setFields("id, name, modifiedTime, createdTime, description, starred")
                    .execute();

            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return file;
        });
    }

    /**
     * Matches the exact name within the app-data space and returns only the first page of results;
     * nextPageToken tells the caller whether more exist.
     */
    public Task<FileList> queryFilesForFilename(final String fileName) {
        return Tasks.call(mExecutor, () -> mDriveService.files().list()
                .setQ("name = '" + escapeQueryValue(fileName) + "'")
                .setSpaces(DIRECTORY)
                .setFields("nextPageToken, files(id, name, modifiedTime, createdTime, description)")
                .execute());
    }

    /**
     * Does not remove the file: it renames it and sets starred to true, a marker that shows up in
     * the starred field of queryFilesAfterDate's results; deleteFileForever is the call that
     * removes a file.
     */
    public Task<File> deleteFile(final String fileName, final String fileId) {
        return Tasks.call(mExecutor, () -> {
            File metadata = new File()
                    .setName(fileName)
                    .setStarred(true);

            File file = mDriveService.files().update(fileId, metadata)
                    .setFields("id, name, modifiedTime, description, starred")
                    .execute();
            if (file == null) {
                throw new IOException("Null result when requesting file creation.");
            }

            return file;
        });
    }

    /**
     * Removes the file permanently; on success the Task yields null.
     */
    public Task<Void> deleteFileForever(final String fileId) {
        return Tasks.call(mExecutor, () -> {
            mDriveService.files().delete(fileId).execute();
            return null;
        });
    }

    public Task<List<JSONArray>> readFileAsJsonArrayList(final String fileId) {
        return Tasks.call(mExecutor, () -> {
            try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    List<JSONArray> arrayList = new ArrayList<>();
                    String line;
                    // A trailing newline does not produce an extra empty line, so the list holds
                    // exactly one entry per stored array; a line that is not a JSON array fails
                    // the Task.
                    while ((line = reader.readLine()) != null) {
                        arrayList.add(new JSONArray(line));
                    }
                    return arrayList;
                }
            }
        });
    }

    public Task<String> readFileAsJSONArray(final String fileId) {
        return Tasks.call(mExecutor, () -> {
            try (InputStream is = mDriveService.files().get(fileId).executeMediaAsInputStream()) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                    // Only the first line is read and its first element returned, matching the
                    // single-array layout; a file written by the list-based methods would yield
                    // just the first element of its first array.
                    return new JSONArray(reader.readLine()).get(0).toString();
                }
            }
        });
    }

    public Task<FileList> queryFilesAfterDate(final String date) {
        // Files named lock or account are returned whatever their age, together with any file
        // modified after date, sorted by modifiedTime ascending; date is inserted as given, so it
        // must already be in the timestamp form Drive compares against.
        return Tasks.call(mExecutor, () -> mDriveService.files().list()
                .setQ("name='lock' or name='account' or modifiedTime > '" + date + "'")
                .setOrderBy("modifiedTime")
                .setSpaces(DIRECTORY)
                .setFields("nextPageToken, files(id, name, modifiedTime, createdTime, description, starred)")
                .execute());
    }

    // Escapes backslashes and single quotes for use inside a quoted Drive query value
    private static String escapeQueryValue(String value) {
        // A null name returns null, which the string concatenation in queryFilesForFilename turns
        // into the text null, so the query then searches for a file named null.
        if (value == null)
            return null;
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled itself: it's becomes it\'s, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
