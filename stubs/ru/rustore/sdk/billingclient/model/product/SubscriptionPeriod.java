// Stand-in for RuStore billing's SubscriptionPeriod, not the real SDK: years, months and days of a period.
package ru.rustore.sdk.billingclient.model.product;

public final class SubscriptionPeriod {
    private final int years;
    private final int months;
    private final int days;

    public SubscriptionPeriod(int years, int months, int days) {
        this.years = years;
        this.months = months;
        this.days = days;
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }

    @Override
    public String toString() {
        return "P" + years + "Y" + months + "M" + days + "D";
    }
}
