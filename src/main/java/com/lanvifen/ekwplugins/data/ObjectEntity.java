package com.lanvifen.ekwplugins.data;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * 功能：json解析空实体
 */
@Keep
public class ObjectEntity implements Serializable {
}
