package com.garrofen.data.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

/**
 * Holds ten values fixed at construction and passes them, with the connection, to
 * FinanceDocumentsDao_Impl.applyPaymentServerAckOn.
 */
public final class ApplyPaymentServerAckStatement implements Function1 {
    public final long serverId;
    public final double amount;
    public final String paidAt;
    public final String method;
    public final String note;
    public final String source;
    public final String sourceKey;
    public final String createdBy;
    public final boolean isDeleted;
    public final long paymentId;

    public ApplyPaymentServerAckStatement(long serverId, double amount, String paidAt, String method, String note, String source, String sourceKey, String createdBy, boolean isDeleted, long paymentId) {
        this.serverId = serverId;
        this.amount = amount;
        this.paidAt = paidAt;
        this.method = method;
        this.note = note;
        this.source = source;
        this.sourceKey = sourceKey;
        this.createdBy = createdBy;
        this.isDeleted = isDeleted;
        this.paymentId = paymentId;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a SQLiteConnection, or the cast throws ClassCastException. Fields
        // are passed in the same order the constructor received them.
        return FinanceDocumentsDao_Impl.applyPaymentServerAckOn(this.serverId, this.amount, this.paidAt, this.method, this.note, this.source, this.sourceKey, this.createdBy, this.isDeleted, this.paymentId, (SQLiteConnection) obj);
    }
}
