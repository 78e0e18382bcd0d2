package com.talrabex.insight.core.insightwizard;

/**
 * Thrown by the steps of a wizard when a step can't be finished.
 */
public class InsightWizardException extends Exception
{
}
