/*
 * Stores serializable objects in files under the app cache directory's offers folder, one file per
 * id. Each file holds the expiry Date followed by the item. Reads check the expiry date, and
 * clearCacheOfAllItemsExpiringBefore sweeps old files. The context must be bound, as Cache_ does,
 * before any call.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Items kept in the app's cache directory until their expiry date, one file per id.
 */
@EBean
public class Cache {

    @RootContext
    Context context;

    private File directory() {
        // mkdirs runs on every call, so the folder exists even after it has been removed; its
        // result is ignored.
        File directory = new File(context.getCacheDir(), "offers");
        directory.mkdirs();
        return directory;
    }

    private File fileForId(String id) {
        // Every character other than letters, digits, dot, underscore and hyphen becomes an
        // underscore, so "a/b" and "a:b" both map to the file "a_b".
        return new File(directory(), id.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /** The item stored under the id, or null when there is none or it has expired. */
    public Object getCacheItemForId(String id) throws IOException, ClassNotFoundException {
        File file = fileForId(id);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            Date expiryDate = (Date) in.readObject();
            // An expired item reads as null, but its file stays until a clear. An item expiring
            // exactly now is still returned.
            return expiryDate.before(new Date()) ? null : in.readObject();
        } finally {
            in.close();
        }
    }

    public void replaceCacheItemForId(String id, Object item, Date expiryDate) throws IOException {
        // Overwrites any existing file for the id. The item must implement Serializable, or the
        // cast throws.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileForId(id)));
        try {
            out.writeObject(expiryDate);
            out.writeObject((Serializable) item);
        } finally {
            out.close();
        }
    }

    public void clearCacheOfAllItemsExpiringBefore(Date date) {
        for (File file : directory().listFiles()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                Date expiryDate = (Date) in.readObject();
                in.close();
                // Deletes only files whose expiry is strictly before the given date.
                if (expiryDate.before(date)) {
                    file.delete();
                }
            } catch (Exception e) {
                // A file that cannot be opened or does not start with a Date is deleted as well.
                file.delete();
            }
        }
    }
}
