/*
 * Converts the first sheet of an .xls workbook at src into semicolon-separated text at dest. Each
 * row becomes one line ending in CRLF. The Omega and micro-henry symbols are rewritten as ASCII
 * text. The paths and the cell grid are static, so an instance must be built before
 * convertExcelToCsv is called, and every instance shares the most recent paths.
 */
package com.selmeTra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class ExtractExcelToCSV {

	public static final String OHM = "Ohm";
	public static final String MICRO_H = "\u00b5H";
	public static final String M_H = "uH";
	public static final String AMPERE = "A";
	public static final String MAMPERE = "mA";
	public static final String HZ = "Hz";
	public static final String VOLT = "V";
	public static final String IND = "L";
	public static final String IMP = "Z";
	public static final String FREQ = "F";
	public static final String RES = "R";
	public static final String OMEGA = "\u03a9";
	private static String src;
	private static String dest;
	private static List<List<HSSFCell>> cellGrid;

	public ExtractExcelToCSV(String src, String dest) {
		ExtractExcelToCSV.src = src;
		ExtractExcelToCSV.dest = dest;
	}

	public static void convertExcelToCsv() throws IOException {

		try {
			// The grid is rebuilt on each call, so rows from an earlier file are not carried over.
			cellGrid = new ArrayList<List<HSSFCell>>();
			FileInputStream myInput = new FileInputStream(src);
			POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
			HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);
			HSSFSheet mySheet = myWorkBook.getSheetAt(0);

			Iterator<Row> rowIter = mySheet.rowIterator();

			while (rowIter.hasNext()) {
				List<HSSFCell> rowCells = new ArrayList<HSSFCell>();
				HSSFRow myRow = (HSSFRow) rowIter.next();
				// POI's cell iterator returns only the cells that exist, so gaps in a row do not
				// produce empty columns.
				Iterator<Cell> cellIter = myRow.cellIterator();

				while (cellIter.hasNext()) {
					HSSFCell myCell = (HSSFCell) cellIter.next();
					rowCells.add(myCell);

				}
				cellGrid.add(rowCells);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}


		File csvFile = new File(dest);
		PrintStream stream = new PrintStream(csvFile);
		for (int i = 0; i < cellGrid.size(); i++) {

			List<HSSFCell> rowCells = cellGrid.get(i);
			
			for (int y = 0; y < rowCells.size(); y++) {

				String value = rowCells.get(y).toString();
			

				value = value.replace(OMEGA, OHM);
				value = value.replace(MICRO_H, M_H);

				// An "Ohm" in the first column gets six leading separators (";;;;;;Ohm;"), and
				// "Hz" in any column is printed as ";Hz;".
				if (value.equals(OHM) && y == 0) {
					stream.print(";;;;;;" + value + ";");
				} else if (value.equals(HZ)) {
					stream.print(";" + value + ";");
				} else if (value.isEmpty() || value.equals(" ")) {
					stream.print(value);
				} else {
					stream.print(value + ";");
				}

			}
			stream.print("\r\n");
		}
		stream.close();

	}


}
