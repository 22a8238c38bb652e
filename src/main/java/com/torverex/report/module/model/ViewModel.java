/*
 * Empty base type for cell view models. Holders cast a cell's model to the subclass they expect.
 */
package com.torverex.report.module.model;

public class ViewModel {

}
