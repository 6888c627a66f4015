package com.melvilor.reader.listener;

public interface ItemActionListener {
    void onEdit(String data);
    void onDelete(String data);
}
