package com.calretix.AutoCallRecoder;

/**
 * Localized labels for call recording, one per language; entry 0 is empty and acts as a
 * placeholder slot before the languages.
 */
public class MaskSS {
	/**
	 * Holds the label currently chosen; it starts empty, so any code matching against it must not
	 * treat an empty value as a hit.
	 */
	public static String gMaskSS = "";	
	
	/**
	 * Order matters: position is the lookup key, so new languages go at the end and existing
	 * entries must not move. Some entries differ only in spelling or a trailing period, such as
	 * Spanish vs Latin American Spanish or the Marathi label, and each must stay exactly as
	 * written to match. Several scripts are written as escapes, and some contain zero-width
	 * joiners or spaces that are part of the text.
	 */
	public static String[] arrMaskSS	=	{
		"",

		// "English"
		"Call recording",
		// "Korean"		
		"통화 녹음",
		// "Chinese"
		"通话录音",
		// Chinese (T)
		"通話錄音",
		// Japanese
		"通話記録",

		// "Arabic"
		"تسجيل المكالمة",

		// "Assamese"
		"\u0995\u09b2 \u09f0\u09c7\u0995\u09f0\u09cd\u09a1\u09bf\u0982",

		// Azerbaijani 
		"Zəng yazılışı",
		//Belarusian
		"Запіс выклікаў",
		//Bulgarian
		"Записване на повикване",
		//Tibetan
		"\u0f41\u0f0b\u0f56\u0f62\u0fa1\u0f0b\u0f66\u0f92\u0fb2\u0f0b\u0f55\u0f56\u0f0b\u0f56\u0fb1\u0f66\u0f0d",
		//Bosnian
		"Snimanje poziva",
		//Catalan
		"Gravació de trucades",
		//Czech
		"Nahrávání hovorů",
		//Danish
		"Optag opkald",
		//German
		"Anruf aufnehmen",
		//Greek
		"Εγγραφή κλήσης",
		//Spanish(Latin America)
		"Grabación de llamadas",
		//Spanish
		"Grabación de llamada",
		//Estonian
		"Kõnede salvestamine",
		//Basque
		"Dei grabaketa",
		//Farsi (Persian)
		"ضبط تماس",
		//Finnish
		"Puhelun tallennus",
		//French
		"Enregistrement d'appel",
		//Irish
		"Taifeadadh glao",
		//Gallegan
		"Gravación de chamadas",
		//Gujarati
		"કૉલ રેકોર્ડિંગ",
		//Hindi
		"कॉल रिकॉर्डिंग",
		//Hungarian
		"Hívás rögzítése",
		//Armenian
		"Զանգի ձայնագրում",
		//Indonesian
		"Perekaman panggilan",
		//Icelandic
		"Upptaka símtals",
		//Italian
		"Registrazione chiamata",
		//Hebrew
		"הקלטת שיחה",
		//Georgian
		"ზარის ჩანაწერი",
		//Kazakh
		"Қоңырау жазу",
		//Khmer
		"\u1780\u17b6\u179a\u1790\u178f\u200b\u1780\u17b6\u179a\u17a0\u17c5",
		//Kannada
		"ಕರೆ ರೆಕಾರ್ಡಿಂಗ್",
		//Kyrgyz
		"Чалуу жазуусу",
		//Lao 
		"ອັດສຽງການໂທ",
		//Lithuanian (Common)
		"Skambučių įrašymas",
		//Latvian
		"Zvana ierakstīšana",
		//Macedonian
		"Снимање на повик",
		//Malayalam
		"\u0d15\u0d4b\u0d33\u0d4d\u200d",
		//Mongolian
		"Дуудлага бичиж байна",
		//Marathi
		"कॉल रेकॉर्डिंग.",
		//Malay 
		"Rakaman panggilan",
		//Burmese 
		"\u1001\u1031\u102b\u103a\u1006\u102d\u102f\u1019\u103e\u102f \u1016\u1019\u103a\u1038\u101a\u1030\u1001\u103c\u1004\u103a\u1038",
		//Burmese (Zawgyi) 
		"\u1031\u1001\u105a\u1006\u102d\u102f\u1019\u1088 \u1016\u1019\u1039\u1038\u101a\u1030\u103b\u1001\u1004\u1039\u1038",
		//Norwegian(2)
		"Anropsopptak",
		//Nepali
		"कल रेकर्डिंग",
		//Dutch
		"Oproep opnemen",
		//Oriya (or)
		"କଲ୍ ରେକର୍ଡିଂ",
		//Punjabi
		"\u0a15\u0a3e\u0a71\u0a32 \u0a30\u0a3f\u0a15\u0a3e\u0a30\u0a21\u0a3f\u0a70\u0a17",
		//Polish
		"Nagrywanie połączenia",
		//Silesian
		"Nagrywaniy gōdki",
		//Brazilian 
		"Gravação de chamadas",
		//Portuguese
		"Gravação de chamada",
		//Romanian
		"Înregistrare apel",
		//Russian
		"Запись вызовов",
		//Sinhala
		"ඇමතුම පටිගත කිරීම",
		//Slovak
		"Nahrávanie hovorov",
		//Slovenian
		"Snemanje klica",
		//Albanian
		"Regjistrimi i telefonatave",
		//Swedish
		"Samtalsinspelning",
		//Tamil
		"அழைப்பு பதிதல்",
		//Telugu
		"కాల్ రికార్డ్ అవుతోంది",
		//Tajik 
		"Сабткунии зангҳо",
		//Thai 
		"\u0e01\u0e32\u0e23\u200b\u0e1a\u0e31\u0e19\u0e17\u0e36\u0e01\u200b\u0e01\u0e32\u0e23\u200b\u0e42\u0e17\u0e23",
		//Turkmen
		"Jaňy ýazyp almak",
		//Filipino
		"Pag-record ng tawag",
		//Turkish 
		"Arama kaydetme",
		//Uighur
		"چاقىرىق خاتىرىلەش",
		//Ukrainian 
		"Записування виклику",
		//Urdu 
		"کال ریکارڈنگ",
		//Ozbek
		"Qo‘ng‘iroqni yozib olish",
		//Vietnamese 
		"Ghi âm cuộc gọi"
	};
}
