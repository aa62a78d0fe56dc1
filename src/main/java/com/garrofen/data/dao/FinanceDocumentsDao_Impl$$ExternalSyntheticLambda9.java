package com.garrofen.data.dao;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

/**
 * Holds ten values fixed at construction and passes them, with the connection, to
 * FinanceDocumentsDao_Impl._lambda$applyPaymentServerAck$29.
 */
public final /* synthetic */ class FinanceDocumentsDao_Impl$$ExternalSyntheticLambda9 implements Function1 {
    public final /* synthetic */ long f$0;
    public final /* synthetic */ double f$1;
    public final /* synthetic */ String f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ String f$4;
    public final /* synthetic */ String f$5;
    public final /* synthetic */ String f$6;
    public final /* synthetic */ String f$7;
    public final /* synthetic */ boolean f$8;
    public final /* synthetic */ long f$9;

    public /* synthetic */ FinanceDocumentsDao_Impl$$ExternalSyntheticLambda9(long j, double d, String str, String str2, String str3, String str4, String str5, String str6, boolean z, long j2) {
        this.f$0 = j;
        this.f$1 = d;
        this.f$2 = str;
        this.f$3 = str2;
        this.f$4 = str3;
        this.f$5 = str4;
        this.f$6 = str5;
        this.f$7 = str6;
        this.f$8 = z;
        this.f$9 = j2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a SQLiteConnection, or the cast throws ClassCastException. Fields
        // are passed in the same order the constructor received them.
        return FinanceDocumentsDao_Impl._lambda$applyPaymentServerAck$29(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, (SQLiteConnection) obj);
    }
}
