package com.garrofen.util

import com.garrofen.PDRApplication

/** Серверный id заявки по локальному id; 0, если он не найден. */
suspend fun lookupServerId(
    app: PDRApplication,
    localId: Long
): Long = app.requestRepository.getServerIdByLocalId(localId) ?: 0L
